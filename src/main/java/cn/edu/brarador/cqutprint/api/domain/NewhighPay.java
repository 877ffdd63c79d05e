/*
 * Pairs a newhigh_home_id with a front_channel_name and a total_points count through plain getters
 * and setters.
 */
package cn.edu.brarador.cqutprint.api.domain;

/**
 * info bean
 *
 */

public class NewhighPay {

    private int newhigh_home_id;


    private String front_channel_name;

    /**
     * total_points is an int with no range check, so zero or a negative value is stored as given.
     */
    private int total_points;

    public int getNewhigh_home_id() {
        return newhigh_home_id;
    }

    public void setNewhigh_home_id(int newhigh_home_id) {
        this.newhigh_home_id = newhigh_home_id;
    }

    public String getFront_channel_name() {
        return front_channel_name;
    }

    public void setFront_channel_name(String front_channel_name) {
        this.front_channel_name = front_channel_name;
    }

    public int getTotal_points() {
        return total_points;
    }

    public void setTotal_points(int total_points) {
        this.total_points = total_points;
    }

}
