package cn.edu.brarador.cqutprint.api.domain;

/**
 * A delivery address (orders/deliveryaddress). No caller reads its fields yet.
 */
public class Address {
}
