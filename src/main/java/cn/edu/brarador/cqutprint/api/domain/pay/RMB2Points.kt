/*
 * Holds a points recharge promotion: a promotion type plus two lists, one of stepped charge
 * proportions and one of fixed price packages, each giving points and extra points for a price.
 */
package cn.edu.brarador.cqutprint.api.domain.pay

class RMB2Points {
    /**
     * promotion_type : 1
     * charge_proportion_list : [{"points_charge_step_id":1,"step_upper":null,"step_floor":0,"proportion":"1T20"},{"points_charge_step_id":2,"step_upper":20,"step_floor":0,"proportion":"1T25"},{"points_charge_step_id":3,"step_upper":20,"step_floor":20,"proportion":"1T30"},{"points_charge_step_id":4,"step_upper":20,"step_floor":20,"proportion":"1T35"}]
     * charge_price_list : [{"price":100,"points":4000,"extra_points":500},{"price":200,"points":8000,"extra_points":2000},{"price":500,"points":20000,"extra_points":8000}]
     */
    var promotion_type = 0
    /**
     * Both lists stay null until assigned, so callers must handle null as well as empty.
     */
    var charge_proportion_list: List<ChargeProportionListBean>? = null
    var charge_price_list: List<ChargePriceListBean>? = null


    class ChargeProportionListBean {
        /**
         * points_charge_step_id : 1
         * step_upper : null
         * step_floor : 0
         * proportion : 1T20
         */

        var points_charge_step_id = 0
        /**
         * Step bounds and proportion are nullable strings, so a null step_upper, as in the sample
         * above, stays null instead of becoming zero.
         */
        var step_upper: String? = null
        var step_floor: String? = null
        var proportion: String? = null
    }

    class ChargePriceListBean {
        /**
         * price : 100
         * points : 4000
         * extra_points : 500
         */

        var price = 0
        var points = 0
        var extra_points = 0
    }
}
