/*
 * Two identical wrappers around a byte array; only the type tells the events apart.
 */
package org.fenvivio;

public class EventRead {
    public static class L0ReadDone {
        private byte[] data;
        public L0ReadDone(byte[] data) {
            // Stores the caller's array itself, not a copy; getData returns that same object.
            this.data = data;
        }
        public byte[] getData() {
            return data;
        }
    }
    public static class L1ReadDone {
        private byte[] data;
        public L1ReadDone(byte[] data) {
            this.data = data;
        }
        public byte[] getData() {
            return data;
        }
    }
}
