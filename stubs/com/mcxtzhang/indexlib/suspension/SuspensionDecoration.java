// Stand-in for the IndexBar library's SuspensionDecoration (not served): draws a section title
// above the first item of each tag and keeps the title of the top item pinned at the top.
package com.mcxtzhang.indexlib.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public class SuspensionDecoration extends RecyclerView.ItemDecoration {
    private static final int COLOR_TITLE_BG = 0xFFDFDFDF;
    private static final int COLOR_TITLE_FONT = 0xFF999999;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBounds = new Rect();
    private final int mTitleTextLeft;
    private List<? extends ISuspensionInterface> mDatas;
    private int mTitleHeight;

    public SuspensionDecoration(Context context, List<? extends ISuspensionInterface> datas) {
        mDatas = datas;
        float density = context.getResources().getDisplayMetrics().density;
        mTitleHeight = (int) (30 * density);
        mTitleTextLeft = (int) (16 * density);
        mPaint.setTextSize(16 * density);
    }

    public SuspensionDecoration setmTitleHeight(int titleHeight) {
        mTitleHeight = titleHeight;
        return this;
    }

    public SuspensionDecoration setTitleFontSize(int titleFontSize) {
        mPaint.setTextSize(titleFontSize);
        return this;
    }

    public SuspensionDecoration setmDatas(List<? extends ISuspensionInterface> datas) {
        mDatas = datas;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isTitlePosition(dataPosition(parent, view))) {
            outRect.set(0, mTitleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = dataPosition(parent, child);
            if (isTitlePosition(position)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                drawTitle(c, parent, child.getTop() - params.topMargin - mTitleHeight,
                        mDatas.get(position).getSuspensionTag());
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        int position = dataPosition(parent, parent.getChildAt(0));
        if (position < 0 || position >= mDatas.size() || mDatas.get(position).getSuspensionTag() == null) {
            return;
        }
        // The pinned title stays fixed at the top padding, whereas the library's decoration pushes
        // it up as the next section's title comes to meet it.
        drawTitle(c, parent, parent.getPaddingTop(), mDatas.get(position).getSuspensionTag());
    }

    private void drawTitle(Canvas c, RecyclerView parent, int top, String tag) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        mPaint.setColor(COLOR_TITLE_BG);
        c.drawRect(left, top, right, top + mTitleHeight, mPaint);
        mPaint.setColor(COLOR_TITLE_FONT);
        mPaint.getTextBounds(tag, 0, tag.length(), mBounds);
        c.drawText(tag, left + mTitleTextLeft, top + (mTitleHeight + mBounds.height()) / 2f, mPaint);
    }

    private int dataPosition(RecyclerView parent, View view) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // The header count is derived as the adapter's items beyond the data list, whereas the
        // library's decoration takes it from setHeaderViewCount.
        int headerCount = adapter == null ? 0 : Math.max(0, adapter.getItemCount() - mDatas.size());
        return position - headerCount;
    }

    private boolean isTitlePosition(int position) {
        if (position < 0 || position >= mDatas.size()) {
            return false;
        }
        String tag = mDatas.get(position).getSuspensionTag();
        return tag != null && (position == 0 || !tag.equals(mDatas.get(position - 1).getSuspensionTag()));
    }
}
