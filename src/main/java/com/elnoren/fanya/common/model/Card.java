package com.elnoren.fanya.common.model;

/**
 * A content card of a knowledge node, shown in card order.
 */
public class Card extends BaseGearBean implements Comparable<Card> {

    public int cardorder;

    @Override
    public int compareTo(Card other) {
        return Integer.compare(cardorder, other.cardorder);
    }
}
