package e.g.v.e0.m;

/**
 * Posted with the online class's member change.
 */
public class MemberCountEvent {
    private final int count;

    public MemberCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
