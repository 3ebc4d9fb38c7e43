/*
 * Pairs an integer result with the INSTRUCTION it belongs to; both are fixed at construction and
 * only read afterwards.
 */
package com.dorvovan.oaf.card;

public class Result1LCard {
    public enum INSTRUCTION {
        CLOSE_CHECKCARD,
        SET_POSTEMINAL
    }

    private int result;
    private INSTRUCTION instruction;

    public Result1LCard(int result, INSTRUCTION instruction) {
        this.instruction = instruction;
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public INSTRUCTION getInstruction() {
        return instruction;
    }
}
