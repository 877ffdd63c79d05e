/*
 * Mutable holder for one points top-up option: an integer price, the points it grants,
 * extra_points and a promotion_type code. Each value is read and written only through its own
 * getter and setter, with no checks and no derived values.
 */
package cn.edu.brarador.cqutprint.api.domain.pay;

/**
 * @类名 cn.edu.brarador.cqutprint.api.domain.pay.Money2Points.java
 * @描述 积分充值的价格-积分数量的bean类
 */
public class Money2Points {
    private int promotion_type;
    private int price;
    private int extra_points;
    private int points;

    public int getPromotion_type() {
        return promotion_type;
    }

    public void setPromotion_type(int promotion_type) {
        this.promotion_type = promotion_type;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getExtra_points() {
        return extra_points;
    }

    public void setExtra_points(int extra_points) {
        this.extra_points = extra_points;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
