/*
 * Parses an empty JSON object into ApiResult<User>, using an anonymous TypeToken to keep the
 * generic type, and discards the result.
 */
package com.fentatec.animal.models;

import com.google.gson.reflect.TypeToken;

import com.blankj.utilcode.util.GsonUtils;

public class test {
    public static void main(String[] args) {
        String result ="{}";
        GsonUtils.fromJson(result, new TypeToken<ApiResult<User>>(){}.getType());
    }
}
