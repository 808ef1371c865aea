package cn.selbelor.carebed.domain;

/**
 * 市县区地址
 */
public class AreaBean {
    /**
     * Plain holder for an area's id and name, nested under CityBean.
     */
    public String id;
    public String name;
}
