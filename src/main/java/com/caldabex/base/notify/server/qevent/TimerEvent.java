/*
 * Schedules a notification message to be sent at its trigger time, either once or on a repeating
 * cycle encoded in the message's cycle-interval int. notice() starts work on a java.util.Timer
 * owned by this event. A one-shot task sends once and ends the timer. A cycle task sends, asks
 * computeNextTrigger for the next time and reschedules itself on the same timer. Sending means
 * pushing a SendEvent with mode "immediate" onto the engine's message queue, and the weekly and
 * monthly paths keep the time of day of the stored trigger time.
 */
package com.caldabex.base.notify.server.qevent;

import abu.systemutil.SystemUtil;

import com.caldabex.base.notify.server.NotifyEngine;
import com.caldabex.base.notify.server.NotifyMsg;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimerEvent extends MsgEvent {
    /**
     * A set top bit marks month style; the low 31 bits then form a day-of-month mask, where bit 0
     * is day 1 and bit 30 is day 31.
     */
    public static final int CYCLE_STYLE_MONTH            = 0x80000000;
    private static final int CYCLE_STYLE_MONTH_FLAG       = 0x80000000;
    public static final int CYCLE_STYLE_MONTH_VALUE_MASK = 0x7fffffff;

    private static final int LOWEST_BIT                   = 0x1;
    /**
     * Top two bits equal to 01 mark week style; the low 7 bits mark weekdays in Calendar numbering
     * through toDayBit, so bit 0 is Sunday (1) and bit 6 is Saturday (7).
     */
    public static final int CYCLE_STYLE_WEEK             = 0x40000000;
    private static final int CYCLE_STYLE_WEEK_MASK        = 0xc0000000;
    public static final int CYCLE_STYLE_WEEK_VALUE_MASK  = 0x0000007f;

    /**
     * Top three bits equal to 001 mark interval style, with the low 29 bits a count of seconds,
     * e.g. 0x20000000 | 3600 means every 3600 seconds.
     */
    public static final int CYCLE_STYLE_INTERVAL         = 0x20000000;
    private static final int CYCLE_STYLE_INTERVAL_MASK    = 0xe0000000;
    public static final int CYCLE_STYLE_INTERVAL_VALUE_MASK = 0x1fffffff;

    /**
     * One timer per event, whose thread is named by the send id; tasks cancel it and set it to
     * null when the schedule ends.
     */
    private Timer timer;

    public boolean isCycleStyleMonth() {
        if ((CYCLE_STYLE_MONTH_FLAG & msg.getCycleInterval()) == CYCLE_STYLE_MONTH_FLAG) {
            return true;
        }
        return false;
    }

    public int getCycleStyleMonthValue() {
        return msg.getCycleInterval() & CYCLE_STYLE_MONTH_VALUE_MASK;
    }

    public boolean isCycleStyleWeek() {
        if ((msg.getCycleInterval() & CYCLE_STYLE_WEEK_MASK) == CYCLE_STYLE_WEEK) {
            return true;
        }
        return false;
    }

    public int getCycleStyleWeekValue() {
        return msg.getCycleInterval() & CYCLE_STYLE_WEEK_VALUE_MASK;
    }

    public boolean isCycleStyleInterval() {
        if ((msg.getCycleInterval() & CYCLE_STYLE_INTERVAL_MASK) == CYCLE_STYLE_INTERVAL) {
            return true;
        }
        return false;
    }

    public int getCycleStyleIntervalValue() {
        return msg.getCycleInterval() & CYCLE_STYLE_INTERVAL_VALUE_MASK;
    }

    public TimerEvent(NotifyMsg msg) {
        super(msg);
        timer = new Timer(String.valueOf(msg.getSendId()));
    }

    @Override
    public void notice(Object... objects) {
        Timestamp triggerTime = msg.getTriggerTime();
        long triggerMillis = triggerTime.getTime();
        // Any other timer type, including null, takes the one-shot path at the stored trigger
        // time; a time already past makes java.util.Timer run the task right away.
        if ("cycle".equals(msg.getTimerType())) {
            long nextTrigger = computeNextTrigger(msg);
            // Zero means an unknown cycle style or no day set in the mask; cancelling ends the
            // timer thread with nothing scheduled.
            if (nextTrigger != 0L) {
                timer.schedule(new CycleTask(), new Date(nextTrigger));
            } else {
                timer.cancel();
            }
        } else {
            timer.schedule(new OneShotTask(), new Date(triggerMillis));
        }
    }

    /*
     *  根据传入的定时消息，返回下一次定时触发时间, 返回值为时刻毫秒数(long)
     */
    private long computeNextTrigger(NotifyMsg msg) {
        long nexttrigger = 0L;

        // The three style tests differ in their top bits, so at most one branch matches; any other
        // value prints a message and returns 0.
        if (isCycleStyleInterval()) {
            nexttrigger = computeIntervalTrigger();
        } else if (isCycleStyleWeek()) {
            nexttrigger = computeWeeklyTrigger();
        } else if (isCycleStyleMonth()) {
            nexttrigger = computeMonthlyTrigger();
        } else {
            System.out.println("该定时消息id="+msg.getSendId()+"周期间隔("+msg.getCycleInterval()+"不合法");
        }

        return nexttrigger;
    }

        /*
         * 按秒间隔计算下一次触发时间
         */
        private long computeIntervalTrigger() {
            long nexttrigger = 0L;
            Calendar today = Calendar.getInstance();
            Calendar trigger = Calendar.getInstance();

            trigger.setTimeInMillis(msg.getTriggerTime().getTime());
            // check whether the triggertime now is before today
            if (trigger.before(today)) {
                // A past trigger is measured from now rather than stepped forward from the stored
                // time, e.g. interval value 360 gives now plus 360 seconds; a future trigger is
                // used as stored.
                today.add(Calendar.SECOND, this.getCycleStyleIntervalValue());
                nexttrigger = today.getTimeInMillis();
            } else {
                nexttrigger = trigger.getTimeInMillis();
            }

            return nexttrigger;
        }

        /**
         * Prints the current millisecond count before and after Calendar.add of 360 seconds, so
         * the two values differ by 360000.
         */
        public static void main(String[] args) {
            Calendar cal = Calendar.getInstance();
            int interval = 360;

            System.out.println("amount="+interval);

            System.out.println(cal.getTimeInMillis());
            cal.add(Calendar.SECOND, 360);
            System.out.println(cal.getTimeInMillis());
        }

        // 每月的1至31天之中配置了有效天的情况下, 选择离today最近的一个trigger return
        private long computeMonthlyTrigger() {
            Calendar today = Calendar.getInstance();
            int todayyear = today.get(Calendar.YEAR);
            // The +1 turns Calendar's 0-based month into the 1-based month passed to
            // findNextMonthDay and on to SystemUtil.
            int todaymonth = today.get(Calendar.MONTH) + 1;
            int todayday = today.get(Calendar.DAY_OF_MONTH);
            int triggerday = 0;

            if ((triggerday = findNextMonthDay(todayyear,todaymonth,todayday)) == 0) {
                System.out.println("该消息没有设定按月定时");
                return 0L;
            }

            Calendar trigger = Calendar.getInstance();
            trigger.setTimeInMillis(msg.getTriggerTime().getTime());
            trigger.set(Calendar.YEAR, today.get(Calendar.YEAR));
            trigger.set(Calendar.MONTH, today.get(Calendar.MONTH));
            // Keeps the stored hour, minute, second and millisecond but moves the date to today,
            // so the before() test below compares only times of day.
            trigger.set(Calendar.DATE, today.get(Calendar.DAY_OF_MONTH));

            /*
             * 决定下一个触发点是本月还是下个月，不改变tiggder的小时, 分钟，秒, 以及毫秒值
             */
            if (todayday == triggerday) {
                // Today is a set day but its time has passed, so the search restarts from
                // tomorrow, wrapping 31 to 1; getting today back means it is the only day found,
                // and the same day next month is used.
                if (trigger.before(today)) {
                    if ( (++triggerday) > 31 ) {
                        triggerday = 1;
                    }
                    if ((triggerday = findNextMonthDay(todayyear,todaymonth,triggerday)) == todayday) {
                        trigger.add(Calendar.MONTH, 1);
                    } else {
                        if (triggerday > todayday) {
                            trigger.set(Calendar.DAY_OF_MONTH, triggerday);
                        } else {
                            // A found day not after today lies in next month, e.g. today 20 with
                            // only day 5 set: 5 < 20, so the month moves forward and the day
                            // becomes 5.
                            trigger.add(Calendar.MONTH, 1);
                            trigger.set(Calendar.DAY_OF_MONTH, triggerday);
                        }
                    }
                }
            } else {
                if (triggerday > todayday) {
                    trigger.set(Calendar.DATE, triggerday);
                } else {
                    trigger.add(Calendar.MONTH, 1);
                    trigger.set(Calendar.DATE, triggerday);
                }
            }
            return trigger.getTimeInMillis();
        }

        /**
         * Scans at most 31 days from the given day and returns the first whose bit is set in the
         * month mask and that SystemUtil.isValidDate accepts for the given year and month, or 0.
         * On passing day 31, an append interval of 1 returns SystemUtil.getValidMaxDayOfMonth
         * instead; otherwise the scan wraps to day 1 and bit 0.
         */
        private int findNextMonthDay(int todayyear, int todaymonth, int todayday) {
            int validday = 0;
            int daybit = toDayBit(todayday);

            for (int i = 0; i < 31; ++i) {
                int bit = this.getCycleStyleMonthValue() & daybit;
                if (bit != 0) {
                    if (SystemUtil.isValidDate(todayyear, todaymonth, todayday)) {
                        validday = todayday;
                        break;
                    }
                }
                daybit <<= 1;
                if ( (++todayday) > 31 ) {
                    if (msg.getAppendInterval() == 1) {
                        todayday = SystemUtil.getValidMaxDayOfMonth(todayyear, todaymonth, todayday);
                        validday = todayday;
                        break;
                    }
                    daybit = LOWEST_BIT;
                    todayday = 1;
                }
            }
            return validday;
        }


        /* 每周的1至7天之中配置了有效天的情况下, 选择离today最近的一个trigger return
         * 调用该函数前已判定了(isCycleStyleWeek() == true)
         */
        private long computeWeeklyTrigger() {
            Calendar today = Calendar.getInstance();
            int todayweekday = today.get(Calendar.DAY_OF_WEEK);
            int triggerday = 0;

            if ((triggerday = findNextWeekDay(todayweekday)) == 0) {
                System.out.println("该消息没有设定按周定时");
                return 0L;
            }

            Calendar trigger = Calendar.getInstance();
            trigger.setTimeInMillis(msg.getTriggerTime().getTime());
            trigger.set(Calendar.YEAR, today.get(Calendar.YEAR));
            trigger.set(Calendar.MONTH, today.get(Calendar.MONTH));
            trigger.set(Calendar.DATE, today.get(Calendar.DAY_OF_MONTH));

            /*
             * 决定下一个触发点是本周还是下一周，不改变tiggder的小时, 分钟，秒, 以及毫秒值
             */
            if (triggerday == todayweekday) {
                // Time of day already passed today, so the search restarts from tomorrow, wrapping
                // Saturday (7) to Sunday (1); getting today back means it is the only set weekday,
                // so a full week is added.
                if (trigger.before(today)) {
                    if ( (++triggerday) > 7 ) {
                        triggerday = Calendar.SUNDAY;
                    }
                    if ((triggerday = findNextWeekDay(triggerday)) == todayweekday) {
                        trigger.add(Calendar.DATE, 7);
                    } else {
                        if (triggerday > todayweekday) {
                            trigger.add(Calendar.DATE, triggerday - todayweekday);
                        } else {
                            trigger.add(Calendar.DATE, 7 - todayweekday + triggerday);
                        }
                    }
                }
            } else {
                // Forward offset in days, wrapping past Saturday, e.g. today Wednesday (4) with
                // only Monday (2) set: 2 < 4, so 7 - 4 + 2 = 5 days ahead.
                if (triggerday > todayweekday) {
                    trigger.add(Calendar.DATE, triggerday - todayweekday);
                } else {
                    trigger.add(Calendar.DATE, 7 - todayweekday + triggerday);
                }
            }
            return trigger.getTimeInMillis();
        }

        /**
         * Checks up to 7 days from the given Calendar weekday and returns the first whose bit is
         * set in the week mask, or 0 if no bit is set.
         */
        private int findNextWeekDay(int todayweekday) {
            int validweekday = 0;
            int weekdaybit = toDayBit(todayweekday);

            for (int i = 0; i < 7; ++i) {
                int bit = this.getCycleStyleWeekValue() & weekdaybit;
                if (bit != 0) {
                    validweekday = todayweekday;
                    break;
                }
                weekdaybit <<= 1;
                if ( (++todayweekday) > 7 ) {
                    weekdaybit = LOWEST_BIT;
                    todayweekday = Calendar.SUNDAY;
                }
            }
            return validweekday;
        }

        /**
         * Maps a 1-based day number to a single bit at position number - 1, e.g. 3 gives 0x4;
         * numbers below 2 give 0x1.
         */
        private static int toDayBit(int number) {
            int daybit = LOWEST_BIT;
            for (int i = 1; i < number; i++) {
                daybit <<= 1;
            }
            return daybit;
        }

        final class OneShotTask extends TimerTask {
            @Override
            public final void run() {
                msg.setSendMode("immediate");
                NotifyEngine.engine.msgQ.pushEvent(new SendEvent(msg));
                // Cancels the timer after the single send, so its thread ends, and drops the
                // references.
                timer.cancel();
                msg = null;
                timer = null;
            }
        }

        final class CycleTask extends TimerTask {
            @Override
            public final void run() {
                // A message already reported as fully sent stops the cycle before any further
                // send.
                if (msg.sendCompleted()) {
                    timer.cancel();
                    msg = null;
                    timer = null;
                    return ;
                }

                msg.setSendMode("immediate");
                NotifyEngine.engine.msgQ.pushEvent(new SendEvent(msg));

                // The timer type is read again after sending; a type other than "cycle" ends the
                // timer instead of rescheduling.
                if ("cycle".equals(msg.getTimerType())) {
                    long nextTrigger = computeNextTrigger(msg);
                    if (nextTrigger != 0L) {
                        timer.schedule(new CycleTask(), new Date(nextTrigger));
                    } else {
                        timer.cancel();
                    }
                } else {
                    timer.cancel();
                    msg = null;
                    timer = null;
                }
            }
        }
}
