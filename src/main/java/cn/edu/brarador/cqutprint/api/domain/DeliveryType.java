package cn.edu.brarador.cqutprint.api.domain;

/**
 * A delivery option of a school (orders/bigorderdelivery). No caller reads its fields yet.
 */
public class DeliveryType {
}
