package net.melvono.wzdworks.magicday.view.base.wheel;

/**
 * WheelView를 스크롤 할 때 사용하는 listener.
 */

public interface OnWheelScrollListener {

    /**
     * WheelView有滚动开给出回调对象.
     *
     * @param wheel 滚动的资源.
     */

    void onScrollingStarted(WheelView wheel);

    /**
     * 	WheelView 스크롤이 끝나는 경우에 호출하는 함수...
     *
     * @param wheel 해당 resource.
     */
    void onScrollingFinished(WheelView wheel);

}   // end of OnWheelScrollListener
