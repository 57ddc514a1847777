// Stand-in for the maker's support library: the envelope of every card server answer.
package com.anzogame.support.component.retrofit.bean;

public class Result<T> {

    private T data;
    private int list_total;

    public T getData() {
        return data;
    }

    public int getList_total() {
        return list_total;
    }
}
