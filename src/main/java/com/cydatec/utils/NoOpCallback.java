package com.cydatec.utils;

import i.E;

public class NoOpCallback<T> implements i.d_2<T> {

    @Override
    public void a(i.b_2<T> call, E<T> response) {

    }

    @Override
    public void a(i.b_2<T> call, Throwable t) {

    }
}
