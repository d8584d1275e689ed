package com.mitalor.sdk.dao;

/**
 * The gateway's answer: {"status":{"status":"200","message":..},"result":{"resultCode":"0","resultMessage":..}}.
 */
public class BaseResponse {

    private Status status;
    private Result result;

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /** The gateway's status: "200" when it handled the request. */
    public static class Status {
        private String status, message;

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }

    /** The outcome: resultCode "0" for success, else resultMessage says why. */
    public static class Result {
        private String resultCode, resultMessage;

        public String getResultCode() {
            return resultCode;
        }

        public String getResultMessage() {
            return resultMessage;
        }
    }
}
