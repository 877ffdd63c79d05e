/*
 * Carries three counters, pre_queue_count, message_count and order_count, with getters, setters
 * and a toString that lists all three.
 */
package cn.edu.brarador.cqutprint.api.domain;

/**
 * bean
 *
 */

public class PreQueue {

    private int pre_queue_count;

    private int message_count;

    private int order_count;

    public int getPre_queue_count() {
        return pre_queue_count;
    }

    public void setPre_queue_count(int pre_queue_count) {
        this.pre_queue_count = pre_queue_count;
    }

    public int getMessage_count() {
        return message_count;
    }

    public void setMessage_count(int message_count) {
        this.message_count = message_count;
    }

    public int getOrder_count() {
        return order_count;
    }

    public void setOrder_count(int order_count) {
        this.order_count = order_count;
    }

    /**
     * Builds one line from the current values, e.g. PreQueue{pre_queue_count=2, message_count=0,
     * order_count=5}.
     */
    @Override
    public String toString() {
        return "PreQueue{" +
                "pre_queue_count=" + pre_queue_count +
                ", message_count=" + message_count +
                ", order_count=" + order_count +
                '}';
    }
}
