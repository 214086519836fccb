// 外部ライブラリ ViewFlow の小さな代替実装（動作するスタンドイン）
// Small working stand-in for the outside ViewFlow library.
package org.taptwo.android.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {
	public float per;		//画面倍率
	private int current = 0;		//現在のページ
	private float downX;		//タッチ開始位置
	private CircleFlowIndicator indicator;		//インジケーター

	public ViewFlow(Context context) {
		super(context);
	}

	// アダプターの各項目を1ページとして追加
	public void setAdapter(Adapter adapter, int initialPosition) {
		removeAllViews();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				addView(adapter.getView(i, null, this));
			}
		}
		current = 0;
		showPage(initialPosition);
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		showPage(current);
	}

	// 指定ページだけ表示し、インジケーターへ通知
	private void showPage(int page) {
		int count = getChildCount();
		current = Math.max(0, Math.min(page, count - 1));
		for (int i = 0; i < count; i++) {
			// Only the current page stays visible and the switch is instant, unlike the library's
			// ViewFlow, which lays pages side by side and scrolls between them.
			getChildAt(i).setVisibility(i == current ? View.VISIBLE : View.GONE);
		}
		if (indicator != null) {
			indicator.setPage(current, count);
		}
	}

	// 横スワイプでページ切替
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			float limit = 50 * (per > 0 ? per : 1);
			if (dx < -limit) {
				showPage(current + 1);		//左へ：次のページ
			} else if (dx > limit) {
				showPage(current - 1);		//右へ：前のページ
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
