/*
 * Shows a three-page image guide in a ViewPager. The user leaves for MainActivity with the enter
 * button or with a left swipe on the last page. The page listener keeps the button's visibility
 * and the jump flag in step with the selected page, and the touch listener reads jump to decide
 * whether a swipe ends the guide. enterWeb stores the first-launch flag as false, opens
 * MainActivity and finishes this screen.
 */
package com.dratenia.xclm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.elralor.baseutils.config.BaseActivity;
import com.elralor.baseutils.util.CacheUtil;
import com.dratenia.MyApplication;
import com.dratenia.xclm.R;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnClickListener{
    private ViewPager vpGuideBg;
    private Button btnEnter;
    private ArrayList<ImageView> imgList;
    /**
     * True only while the last page is selected; onPageSelected sets it and the touch listener
     * reads it.
     */
    private boolean jump = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);
        init();
    }

    private void init() {
        vpGuideBg = (ViewPager) findViewById(R.id.vp_guide_bg);
        btnEnter = (Button) findViewById(R.id.btn_guide_enter);
        //点击“立即使用”按钮，跳转到MainActivity
        btnEnter.setOnClickListener(this);
        //准备需要展示的视图数据
        initData();
        //开始viewpager的初始化工作
        MyAdapter adapter = new MyAdapter();
        vpGuideBg.setAdapter(adapter);
        //设置监听
        vpGuideBg.setOnPageChangeListener(new MyOnPageChangeListener());
        // The touch listener returns false, so the ViewPager still handles every touch and paging
        // works as normal; the listener only watches for the finishing swipe.
        vpGuideBg.setOnTouchListener(new MyTouchListener());
    }

    /**
     * Builds one ImageView per drawable, in order. The adapter reuses these same views, so each
     * page has exactly one view, which is added to and removed from the pager as it scrolls.
     */
    private void initData() {
        imgList = new ArrayList<>();
        int[] guideImages = {R.drawable.guide1,R.drawable.guide2,R.drawable.guide3};
        for (int i = 0; i < guideImages.length; i++) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setBackgroundResource(guideImages[i]);
            imgList.add(imageView);
        }
    }

    public void enterWeb(){
        // Saved before leaving, so the first-launch flag reads false on later starts.
        CacheUtil.putBoolean(GuideActivity.this, MyApplication.FIRST_START,false);
        startActivity(new Intent(getApplicationContext(),MainActivity.class));
        finish();

        // Called right after startActivity and finish so the slide-in-from-right animation applies
        // to this switch.
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            // The button shows on index 2, the third and last image. For example, swiping from
            // page 1 to page 2 shows it, and swiping back to page 1 hides it again.
            if (position == 2) {                            //切换到最后一页时显示按钮，其它页面隐藏按钮
                btnEnter.setVisibility(View.VISIBLE);
            } else {
                btnEnter.setVisibility(View.GONE);
            }
            // With three images, imgList.size()-1 is 2, so jump is true only on the final page.
            if(position == imgList.size()-1){
                jump = true;
            }else{
                jump = false;
            }
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the stored view so it has no parent when instantiateItem adds it again
            // later.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view for this position instead of creating a new one.
            ImageView iv = imgList.get(position);
            container.addView(iv);
            return iv;
        }
    }

    /**
     * Converts dp to pixels by the screen density, truncating the result; for example, 10 dp at
     * density 2.75 gives 27.
     */
    private int dp2px(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Only the enter button is registered with this listener.
            case R.id.btn_guide_enter:
                enterWeb();
                break;
        }
    }

    class MyTouchListener implements View.OnTouchListener{
        float x1,x2 = 0;
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Records where the finger went down, so the horizontal distance can be computed on
            // ACTION_UP.
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                x1 = motionEvent.getX();
            }
            if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                x2 = motionEvent.getX();
                float offset = x2 - x1;
                // A negative offset means the finger moved right to left; for example, down at 600
                // and up at 200 gives -400. The guide ends only in that case and only on the last
                // page, and zero or positive offsets do nothing.
                if(offset < 0){
                    //在最后一页继续左滑时进入主页面
                    if(jump){
                        enterWeb();
                    }
                }
            }
            return false;
        }
    }
}
