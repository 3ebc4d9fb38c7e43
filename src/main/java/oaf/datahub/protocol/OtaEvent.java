/*
 * Event and value types for OTA firmware updates: OtaUpdateEvent carries a file path, and
 * OtaResult pairs a ResultCode with a ProgressInfo of percent, speed and time. All fields are set
 * through constructors and exposed only through getters.
 */
package oaf.datahub.protocol;

public class OtaEvent {

    public static class OtaUpdateEvent {

        String filePath;

        public OtaUpdateEvent(String filePath) {
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    /**
     * Success and in-progress codes share this enum with the error codes, so a single OtaResult
     * type reports both progress and failure.
     */
    public static enum ResultCode {
        RESULT_SUCCESS, RESULT_UPDATING, ERR_NOT_SUPPORT_OTA, ERR_OTHER, ERR_FILE_NOT_EXIST, ERR_NOT_CONNECT

    }

    public static class OtaResult {

        ProgressInfo info;
        ResultCode resultcode;

        /**
         * info may be whatever the caller passes; nothing here checks it against the result code.
         */
        public OtaResult(ResultCode resultcode, ProgressInfo info) {
            this.info = info;
            this.resultcode = resultcode;
        }

        public ProgressInfo getInfo() {
            return info;
        }

        public ResultCode getResultcode() {
            return resultcode;
        }
    }

    public static class ProgressInfo {

        int persent;
        int speed;
        int time;

        public ProgressInfo(int persent, int speed, int time) {
            this.persent = persent;
            this.speed = speed;
            this.time = time;
        }

        public int getPersent() {
            return persent;
        }

        public int getSpeed() {
            return speed;
        }

        public int getTime() {
            return time;
        }
    }

}
