// Stand-in for the Huawei HMS task library's OnSuccessListener (com.huawei.hmf.tasks), under the
// shortened name the project's code uses.
package com.huawei.a.a;

public interface g<T> {
    void onSuccess(T result);
}
