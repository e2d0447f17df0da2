/*
 * Drives a three-dot progress indicator in which the circles keep swapping places. The Animation
 * itself only supplies timing: it repeats forever with a 500 ms cycle, and each repeat callback
 * starts value animators that carry every circle to the next of the three positions recorded at
 * construction. A loop counter taken modulo 3 picks which circle goes to which position. The
 * recorded margins stay fixed after the constructor, while the layout-param fields are re-read on
 * every repeat.
 */
package at.lineapp.cast.ui.animations;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import at.lineapp.cast.R;

public class ProgressAnimation extends Animation implements Animation.AnimationListener
{
    /**
     * -1 is the value of Animation.INFINITE, so the cycle never stops repeating on its own.
     */
    private static int REPEAT = -1;
    /**
     * Used both as the cycle length and as the length of every value animator, so each hop ends as
     * the next repeat begins.
     */
    private static int DURATION = 500;

    private View container;
    private View circleOne;
    private View circleTwo;
    private View circleThree;
    private RelativeLayout.LayoutParams llp_circle_one;
    private RelativeLayout.LayoutParams llp_circle_two;
    private RelativeLayout.LayoutParams llp_circle_three;

    private ValueAnimator circle1to2TopMarginAnim;
    private ValueAnimator circle2to3TopMarginAnim;
    private ValueAnimator circle3to1TopMarginAnim;
    private ValueAnimator circle3to1LeftMarginAnim;
    private ValueAnimator circle2to3LeftMarginAnim;

    /**
     * The start positions of the three circles, read once from their layout params; later hops
     * move only between these values.
     */
    private int circleOneLeftMargin;
    private int circleTwoLeftMargin;
    private int circleThreeLeftMargin;
    private int circleOneTopMargin;
    private int circleTwoTopMargin;
    private int circleThreeTopMargin;

    /**
     * Counts the repeats handled so far; its value modulo 3 picks the phase.
     */
    private int loop = 0;

    public ProgressAnimation(View container)
    {
        this.container = container;
        circleOne = this.container.findViewById(R.id.v_anim_circle_one);
        circleTwo = this.container.findViewById(R.id.v_anim_circle_two);
        circleThree = this.container.findViewById(R.id.v_anim_circle_three);

        llp_circle_one = (RelativeLayout.LayoutParams) circleOne.getLayoutParams();
        llp_circle_two = (RelativeLayout.LayoutParams) circleTwo.getLayoutParams();
        llp_circle_three = (RelativeLayout.LayoutParams) circleThree.getLayoutParams();

        circleOneLeftMargin = llp_circle_one.leftMargin;
        circleOneTopMargin = llp_circle_one.topMargin;

        circleTwoLeftMargin = llp_circle_two.leftMargin;
        circleTwoTopMargin = llp_circle_two.topMargin;

        circleThreeLeftMargin = llp_circle_three.leftMargin;
        circleThreeTopMargin = llp_circle_three.topMargin;

        // The listener must be set so that onAnimationRepeat runs; the first hop starts only when
        // the first 500 ms cycle ends.
        setDuration(DURATION);
        setRepeatCount(REPEAT);
        setStartTime(0);
        setAnimationListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
        llp_circle_one = (RelativeLayout.LayoutParams) circleOne.getLayoutParams();
        llp_circle_two = (RelativeLayout.LayoutParams) circleTwo.getLayoutParams();
        llp_circle_three = (RelativeLayout.LayoutParams) circleThree.getLayoutParams();

        // New animators are built on every repeat, each running between two recorded positions,
        // for example from circle one's top margin to circle two's top margin.
        circle1to2TopMarginAnim = ValueAnimator.ofInt(circleOneTopMargin, circleTwoTopMargin);
        circle2to3TopMarginAnim = ValueAnimator.ofInt(circleTwoTopMargin, circleThreeTopMargin);
        circle3to1TopMarginAnim = ValueAnimator.ofInt(circleThreeTopMargin, circleOneTopMargin);

        circle3to1LeftMarginAnim = ValueAnimator.ofInt(circleThreeLeftMargin, circleOneLeftMargin);
        circle2to3LeftMarginAnim = ValueAnimator.ofInt(circleTwoLeftMargin, circleThreeLeftMargin);

        // The phase cycles 0, 1, 2, 0: loop values 0, 3 and 6 all give phase 0.
        int loopState = (loop % 3);

        // In phase 0, circle one takes circle two's top value, circle two moves to circle three's
        // place, and circle three moves to circle one's place. Circle one's horizontal position is
        // left unchanged.
        if(loopState == 0)
        {
            moveVertical(circle1to2TopMarginAnim, llp_circle_one, circleOne);
            moveVertical(circle2to3TopMarginAnim, llp_circle_two, circleTwo);
            moveHorizontal(circle2to3LeftMarginAnim, llp_circle_two, circleTwo);
            moveVertical(circle3to1TopMarginAnim, llp_circle_three, circleThree);
            moveHorizontal(circle3to1LeftMarginAnim, llp_circle_three, circleThree);
        }

        // In phase 1, each circle moves one place further on, so circle one now goes to circle
        // three's place.
        if(loopState == 1)
        {
            moveVertical(circle2to3TopMarginAnim, llp_circle_one, circleOne);
            moveHorizontal(circle2to3LeftMarginAnim, llp_circle_one, circleOne);
            moveVertical(circle3to1TopMarginAnim, llp_circle_two, circleTwo);
            moveHorizontal(circle3to1LeftMarginAnim, llp_circle_two, circleTwo);
            moveVertical(circle1to2TopMarginAnim, llp_circle_one, circleThree);
        }

        // Phase 2 completes the rotation: circle one returns to its own starting place.
        if(loopState == 2)
        {
            moveVertical(circle3to1TopMarginAnim, llp_circle_one, circleOne);
            moveHorizontal(circle3to1LeftMarginAnim, llp_circle_one, circleOne);
            moveVertical(circle1to2TopMarginAnim, llp_circle_two, circleTwo);
            moveVertical(circle2to3TopMarginAnim, llp_circle_three, circleThree);
            moveHorizontal(circle2to3LeftMarginAnim, llp_circle_three, circleThree);
        }

        // The counter advances after the moves are started, so the next repeat runs the following
        // phase.
        loop++;
    }

    /**
     * Tells the framework that this animation changes view bounds.
     */
    @Override
    public boolean willChangeBounds()
    {
        return true;
    }

    private void moveVertical(ValueAnimator Y, final RelativeLayout.LayoutParams llp, final View view)
    {
        move(true, Y, llp, view);
    }

    private void moveHorizontal(ValueAnimator X, final RelativeLayout.LayoutParams llp, final View view)
    {
        move(false, X, llp, view);
    }
    /**
     * Attaches a listener that writes each animated value to the view's Y when vertical is true,
     * and to its X otherwise. The llp argument is not read here. The int cast holds because every
     * animator passed in is built with ValueAnimator.ofInt.
     */
    private void move(final boolean vertical, ValueAnimator Coord, final RelativeLayout.LayoutParams llp, final View view)
    {
        Coord.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                if (vertical)
                {
                    view.setY((int) animation.getAnimatedValue());
                } else
                {
                    view.setX((int) animation.getAnimatedValue());
                }
            }
        });
        Coord.setDuration(DURATION);
        Coord.start();
    }
}
