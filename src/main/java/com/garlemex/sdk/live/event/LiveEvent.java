/*
 * Holds one decoded live message with two timestamps and exposes them read-only: the time carried
 * by the message itself and the server time of the response that delivered it, as filled in by
 * LiveResponseParser. Equality and hashing both use all three fields, so events can be compared or
 * kept in hash sets.
 */
package com.garlemex.sdk.live.event;

public final class LiveEvent {

    private String message;
    private long messageTime;
    private long currentTime;

    /**
     * Argument order is message, currentTime, messageTime, which differs from the field order;
     * swapping the two longs still compiles.
     */
    public LiveEvent(String message, long currentTime, long messageTime) {
        super();
        this.message = message;
        this.currentTime = currentTime;
        this.messageTime = messageTime;
    }

    /**
     * @return le message
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * @return le currentTime
     */
    public long getCurrentTime() {
        return this.currentTime;
    }

    /**
     * @return le messageTime
     */
    public long getMessageTime() {
        return this.messageTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        LiveEvent other = (LiveEvent) o;
        if (this.currentTime != other.currentTime) {
            return false;
        }
        // A null message equals only another null message.
        if (this.message == null) {
            if (other.message != null) {
                return false;
            }
        } else if (!this.message.equals(other.message)) {
            return false;
        }
        if (this.messageTime != other.messageTime) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each long is folded to an int by xoring its high and low 32-bit halves; for currentTime
        // = 2^32 + 5 that gives (2^32 + 5) ^ 1 = 2^32 + 4, which casts to 4.
        result = prime * result + (int) (this.currentTime ^ (this.currentTime >>> 32));
        result = prime * result + (this.message == null ? 0 : this.message.hashCode());
        result = prime * result + (int) (this.messageTime ^ (this.messageTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "LiveEvent [message=" + this.message + ", currentTime=" + this.currentTime + ", messageTime="
                + this.messageTime + "]";
    }

}
