/*
 * Holds, as a mutable bean with no logic, the parts of one event drawn on a dial: its start and
 * end times, sizes and type codes, click listeners, the text views that label each end, the marker
 * objects at each end and the arc that joins them. Each getter returns the stored reference and
 * each setter replaces it with no check or copy, so a view stored here stays shared with whoever
 * created it. Nothing links the fields: setting startTime does not change tvStartTime, startEvent
 * or mdStartEvent, so the caller must keep them in step.
 */
package com.telrorex.dials.view.dao;

import android.view.View;
import android.widget.RelativeLayout;

import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.telrorex.dials.view.widgets.events.moveable.MainDialMovaleEvent;
import com.telrorex.dials.view.widgets.events.moveable.MoveableDialsEvent;
import com.telrorex.dials.view.widgets.events.positionable.PositionableArc;

public class ConnectedEvent {
    /**
     * The layout that the event belongs to; null until setEventDial is called, like every object
     * field here.
     */
    private RelativeLayout eventDial;
    /**
     * Start and end are set separately, and nothing here checks that endTime comes after
     * startTime.
     */
    private DialsDateTime startTime;
    private DialsDateTime endTime;
    /**
     * Plain pixel-free ints with no range check; zero until set, since no constructor or
     * initializer gives them values.
     */
    private int width;
    private int height;
    /**
     * Stored as given and not applied to width; any adjustment happens in the code that reads both
     * values.
     */
    private int widthAdjustment;
    /**
     * Start and end sizes are kept apart, so the two ends of one event can have different sizes.
     */
    private int startEventSize;
    private int endEventSize;
    /**
     * Type codes start at -1 instead of Java's default 0, so code reading them before a setter
     * runs sees -1 rather than a value that could pass for type 0.
     */
    private int startType = -1;
    private int endType = -1;
    private int connectorType = -1;
    /**
     * Flags start as not bold and movable; a caller must call setMovable(false) to turn movement
     * off.
     */
    private boolean bold = false;
    private boolean movable = true;
    /**
     * Listeners are only stored; this class never attaches them to any view.
     */
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;
    /**
     * Whether to draw an inlay at each end; both start false and are independent of each other.
     */
    private boolean drawStartInlay = false;
    private boolean drawEndInlay = false;
    /**
     * Start-side labels split time, AM/PM, date, day and month into five separate views, mirrored
     * by five end-side views below.
     */
    private DialsTextView tvStartTime;
    private DialsTextView tvStartAmPm;
    private DialsTextView tvStartDate;
    private DialsTextView tvStartDay;
    private DialsTextView tvStartMonth;
    private DialsTextView tvEndTime;
    private DialsTextView tvEndAmPm;
    private DialsTextView tvEndDate;
    private DialsTextView tvEndDay;
    private DialsTextView tvEndMonth;
    /**
     * One pair of end markers typed as MoveableDialsEvent; a second, separate pair follows, and
     * setting one pair leaves the other untouched.
     */
    private MoveableDialsEvent startEvent;
    private MoveableDialsEvent endEvent;
    /**
     * The mdEndEvent/mdStartEvent pair is held apart from startEvent/endEvent, so an event can
     * carry either kind of marker, both or neither.
     */
    private MainDialMovaleEvent mdEndEvent;
    private MainDialMovaleEvent mdStartEvent;
    /**
     * The arc drawn between the two ends; stored and returned as is, with no position computed
     * here.
     */
    private PositionableArc connector;

    public RelativeLayout getEventDial () {
        return eventDial;
    }

    public void setEventDial (RelativeLayout eventDial) {
        this.eventDial = eventDial;
    }

    public DialsDateTime getStartTime () {
        return startTime;
    }

    public void setStartTime (DialsDateTime startTime) {
        this.startTime = startTime;
    }

    public DialsDateTime getEndTime () {
        return endTime;
    }

    public void setEndTime (DialsDateTime endTime) {
        this.endTime = endTime;
    }

    public int getWidth () {
        return width;
    }

    public void setWidth (int width) {
        this.width = width;
    }

    public int getHeight () {
        return height;
    }

    public void setHeight (int height) {
        this.height = height;
    }

    public int getWidthAdjustment () {
        return widthAdjustment;
    }

    public void setWidthAdjustment (int widthAdjustment) {
        this.widthAdjustment = widthAdjustment;
    }

    public int getStartEventSize () {
        return startEventSize;
    }

    public void setStartEventSize (int startEventSize) {
        this.startEventSize = startEventSize;
    }

    public int getEndEventSize () {
        return endEventSize;
    }

    public void setEndEventSize (int endEventSize) {
        this.endEventSize = endEventSize;
    }

    public int getStartType () {
        return startType;
    }

    public void setStartType (int startType) {
        this.startType = startType;
    }

    public int getEndType () {
        return endType;
    }

    public void setEndType (int endType) {
        this.endType = endType;
    }

    public int getConnectorType () {
        return connectorType;
    }

    public void setConnectorType (int connectorType) {
        this.connectorType = connectorType;
    }

    public boolean isBold () {
        return bold;
    }

    public void setBold (boolean bold) {
        this.bold = bold;
    }

    public boolean isMovable () {
        return movable;
    }

    public void setMovable (boolean movable) {
        this.movable = movable;
    }

    public View.OnClickListener getOnClickListener () {
        return onClickListener;
    }

    public void setOnClickListener (View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public View.OnLongClickListener getOnLongClickListener () {
        return onLongClickListener;
    }

    public void setOnLongClickListener (View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public boolean isDrawStartInlay () {
        return drawStartInlay;
    }

    public void setDrawStartInlay (boolean drawStartInlay) {
        this.drawStartInlay = drawStartInlay;
    }

    public boolean isDrawEndInlay () {
        return drawEndInlay;
    }

    public void setDrawEndInlay (boolean drawEndInlay) {
        this.drawEndInlay = drawEndInlay;
    }

    public DialsTextView getTvStartTime () {
        return tvStartTime;
    }

    public void setTvStartTime (DialsTextView tvStartTime) {
        this.tvStartTime = tvStartTime;
    }

    public DialsTextView getTvStartAmPm () {
        return tvStartAmPm;
    }

    public void setTvStartAmPm (DialsTextView tvStartAmPm) {
        this.tvStartAmPm = tvStartAmPm;
    }

    public DialsTextView getTvEndTime () {
        return tvEndTime;
    }

    public void setTvEndTime (DialsTextView tvEndTime) {
        this.tvEndTime = tvEndTime;
    }

    public DialsTextView getTvEndAmPm () {
        return tvEndAmPm;
    }

    public void setTvEndAmPm (DialsTextView tvEndAmPm) {
        this.tvEndAmPm = tvEndAmPm;
    }

    public MoveableDialsEvent getStartEvent () {
        return startEvent;
    }

    public void setStartEvent (MoveableDialsEvent startEvent) {
        this.startEvent = startEvent;
    }

    public MoveableDialsEvent getEndEvent () {
        return endEvent;
    }

    public void setEndEvent (MoveableDialsEvent endEvent) {
        this.endEvent = endEvent;
    }

    public PositionableArc getConnector () {
        return connector;
    }

    public void setConnector (PositionableArc connector) {
        this.connector = connector;
    }

    public DialsTextView getTvStartDate () {
        return tvStartDate;
    }

    public void setTvStartDate (DialsTextView tvStartDate) {
        this.tvStartDate = tvStartDate;
    }

    public DialsTextView getTvEndDate () {
        return tvEndDate;
    }

    public void setTvEndDate (DialsTextView tvEndDate) {
        this.tvEndDate = tvEndDate;
    }

    public DialsTextView getTvStartDay () {
        return tvStartDay;
    }

    public void setTvStartDay (DialsTextView tvStartDay) {
        this.tvStartDay = tvStartDay;
    }

    public DialsTextView getTvEndDay () {
        return tvEndDay;
    }

    public void setTvEndDay (DialsTextView tvEndDay) {
        this.tvEndDay = tvEndDay;
    }

    public DialsTextView getTvEndMonth () {
        return tvEndMonth;
    }

    public void setTvEndMonth (DialsTextView tvEndMonth) {
        this.tvEndMonth = tvEndMonth;
    }

    public DialsTextView getTvStartMonth () {
        return tvStartMonth;
    }

    public void setTvStartMonth (DialsTextView tvStartMonth) {
        this.tvStartMonth = tvStartMonth;
    }

    public MainDialMovaleEvent getMdEndEvent () {
        return mdEndEvent;
    }

    public void setMdEndEvent (MainDialMovaleEvent mdEndEvent) {
        this.mdEndEvent = mdEndEvent;
    }

    public MainDialMovaleEvent getMdStartEvent () {
        return mdStartEvent;
    }

    public void setMdStartEvent (MainDialMovaleEvent mdStartEvent) {
        this.mdStartEvent = mdStartEvent;
    }
}
