/*
 * Province with an id, a name and its CityBean list, the top level of the address tree.
 */
package cn.selbelor.carebed.domain;

import java.util.List;

/**
 * 省地址
 */
public class ProvinceBean {
    public String id;
    public String name;
    public List<CityBean> cityBeanList;
}
