/*
 * Plain holder for one grid cell: a label and its count, already formatted as text.
 */
package cn.net.eldatia.zjt.units.user_portfolio.model;

public class PortfolioBean {
    public String name;
    public String num;
}
