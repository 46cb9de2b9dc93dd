package com.fentatec.animal.models;

import h5.a_2;

import z1.g_2;

public class test {
    public static void main(String[] args) {
        String result ="{}";
        g_2.e(result, new a_2<ApiResult<User>>(){}.getType());
    }
}
