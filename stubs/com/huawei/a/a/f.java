// Stand-in for the Huawei HMS task library's OnFailureListener (com.huawei.hmf.tasks), under the
// shortened name the project's code uses.
package com.huawei.a.a;

public interface f {
    void onFailure(Exception e);
}
