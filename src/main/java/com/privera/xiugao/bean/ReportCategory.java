/*
 * Pairs one report category's id string with its category name.
 */
package com.privera.xiugao.bean;

public class ReportCategory {
    public String id;
    public String category_name;
}
