/*
 * Holds two strings only; no behavior, equality or validation is defined here.
 */
package cn.selbelor.carebed.domain;

/**
 * 通用item，只有名称，编号
 */
public class SelectionItem {
    public String name;
    public String code;
}
