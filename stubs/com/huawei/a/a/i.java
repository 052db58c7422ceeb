// Stand-in for the Huawei HMS task library's Task (com.huawei.hmf.tasks), under the shortened
// name the project's code uses.
package com.huawei.a.a;

public abstract class i<T> {

    public abstract boolean isSuccessful();

    public abstract T getResult();

    public abstract Exception getException();

    public abstract i<T> addOnSuccessListener(g<T> listener);

    public abstract i<T> addOnFailureListener(f listener);
}
