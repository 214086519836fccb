// 外部ライブラリ ViewFlow の CircleFlowIndicator の小さな代替実装（動作するスタンドイン）
// Small working stand-in for the outside ViewFlow library's circle indicator.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CircleFlowIndicator extends View {
	public float mRadius = 4;		//半径
	public float mRadiusActive = 4;		//現在ページの半径
	public float mRadiusInactive = 4;		//他ページの半径
	public float spacing = 12;		//円の中心間の距離
	private int current = 0;		//現在のページ
	private int count = 0;		//ページ数
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		super(context);
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(Color.rgb(0x33, 0x66, 0xCC));		//青
		inactivePaint.setStyle(Paint.Style.FILL);
		inactivePaint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));		//薄いグレー
	}

	// ViewFlow から呼ばれる（現在ページ, ページ数）
	void setPage(int current, int count) {
		this.current = current;
		this.count = count;
		invalidate();
	}

	// 1ページにつき1つの円を横一列に中央寄せで描画
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count <= 0) {
			return;
		}
		float cy = getHeight() / 2f;
		float startX = getWidth() / 2f - spacing * (count - 1) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = startX + spacing * i;
			// The active dot jumps straight to the current page, whereas the library's indicator
			// slides it along with the ViewFlow's scroll offset.
			if (i == current) {
				canvas.drawCircle(cx, cy, mRadiusActive, activePaint);
			} else {
				canvas.drawCircle(cx, cy, mRadiusInactive, inactivePaint);
			}
		}
	}
}
