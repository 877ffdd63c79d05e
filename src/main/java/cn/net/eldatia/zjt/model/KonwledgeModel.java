/*
 * Wraps a list of PointBean trees under the single field point.
 */
package cn.net.eldatia.zjt.model;

import java.util.List;

public class KonwledgeModel {

    public List<PointBean> point;
}
