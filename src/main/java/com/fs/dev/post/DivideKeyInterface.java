/*
 * Contract for mapping a keyed item to an integer slot, given a slot count.
 */
package com.fs.dev.post;

public interface DivideKeyInterface {
    public int divideKey(KeyableInterface data,int maxNumber);
}
