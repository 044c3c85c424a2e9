package com.garlemex.sdk.live.event;

/**
 * Equality uses only the type and message; the cause is ignored.
 */
public class LiveException extends Exception {

    private ErrorType type = null;

    /**
     * Creates a new {@link LiveException} with the specified type and error
     * message.
     */
    public LiveException(ErrorType type, String errorMsg) {
        this(type, errorMsg, null);
    }

    /**
     * Creates a new {@link LiveException} with the specified type, error
     * message and a root exception.
     */
    public LiveException(ErrorType type, String errorMsg, Exception e) {
        super(errorMsg, e);
        this.type = type;
    }

    @Override
    public String toString() {
        return "LiveException [type=" + type + ", getMessage()=" + getMessage() + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash uses only the type, which stays consistent with equals because equal exceptions
        // always share a type.
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LiveException other = (LiveException) obj;
        if (type != other.type)
            return false;
        // Two null messages are equal; a null and a non-null message are not.
        if (getMessage() == null && other.getMessage() != null) {
            return false;
        } else if (getMessage() != null && !getMessage().equals(other.getMessage())) {
            return false;
        }
        return true;
    }

    /**
     * This enum describes the different error types that can be returned by
     * live responses.
     * 
     */
    public static enum ErrorType {

        /**
         * You will encounter this type of error when your api token has
         * expired, and needs to be refreshed.
         */
        ERROR_NEED_API_AUTH,

        /**
         * An unknown error occured. {@link LiveException#getMessage()} holds
         * the exact error returned by Live.
         */
        UNKNOWN_ERROR;

    }

    /**
     * 
     * @return the error type of this exception.
     */
    public ErrorType getType() {
        return type;
    }

}
