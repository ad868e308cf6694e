/*
 * Plain data holder for one sortable list row: a display name, two integer ids and the letter
 * string it is sorted under, with no logic of its own.
 */
package com.nornerix.app.antstore.bean;

/**
 * 按首字母排序的列表项(城市, 学校): 名称, id和首字母
 */
public class CarBrandModel {
    private String name;
    private int car_id;
    private int car_id2;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCar_id() {
        return car_id;
    }

    public void setCar_id(int car_id) {
        this.car_id = car_id;
    }

    public void setCar_id2(int car_id2) {
        this.car_id2 = car_id2;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
