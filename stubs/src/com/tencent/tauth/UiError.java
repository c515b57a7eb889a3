// Stand-in for the QQ Connect SDK (com.tencent.tauth), not the real SDK.
// A failed QQ operation, as IUiListener.onError receives it (the app reads nothing from it).
package com.tencent.tauth;

public class UiError {
}
