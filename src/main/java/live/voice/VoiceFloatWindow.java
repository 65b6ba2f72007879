package live.voice;

/**
 * The floating window of the voice live ball; the ball's position is saved under this class's name.
 */
public class VoiceFloatWindow {
}
