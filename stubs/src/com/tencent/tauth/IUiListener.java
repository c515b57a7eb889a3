// Stand-in for the QQ Connect SDK (com.tencent.tauth), not the real SDK.
// The outcome of a QQ operation such as Tencent.shareToQQ.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError uiError);

	void onCancel();
}
