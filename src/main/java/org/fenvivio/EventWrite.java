package org.fenvivio;

/**
 * Events of the outbound path: Session posts Data2Write, WriteL2 splits it into packs for WriteL1,
 * and each layer reports done or fail to the one above.
 */
public class EventWrite {
    public enum TYPE {Data, Ack}

    public static class Data2Write {
        public byte[] data;
        public TYPE type;
        public Data2Write(byte[] data, TYPE type) {
            this.data = data;
            this.type = type;
        }
    }
    public static class L2WriteDone {
        public TYPE type;
        public L2WriteDone(TYPE type) {
            this.type = type;
        }
    }
    public static class L2WriteFail {
    }
    public static class L1WriteDone {
    }
    public static class L1WriteFail {
    }
    public static class L0WriteDone {
    }
    public static class L0WriteFail {
    }
    public static class CancelWrite {
    }
}
