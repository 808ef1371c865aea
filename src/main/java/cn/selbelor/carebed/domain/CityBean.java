/*
 * City with an id, a name and its list of AreaBean areas, nested under ProvinceBean.
 */
package cn.selbelor.carebed.domain;

import java.util.List;

/**
 * 市地址
 */
public class CityBean {
    public String id;
    public String name;
    public List<AreaBean> areaBeanList;
}
