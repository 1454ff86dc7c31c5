/*
 * Date helpers built on Calendar and SimpleDateFormat, each call making fresh instances.
 * getOneWeekDateInfo starts at today's midnight from getToday, steps forward with addDay, and
 * labels each day with formatDate and getWeekStr. Quarter bounds are written into Date objects the
 * caller passes in, so results come back through those arguments and not through a return value.
 * The string parsers return null or an empty string instead of throwing.
 */
package com.obdebex.apputil;

import com.obdebex.apputil.toast.AppToast;
import com.obdebex.ui.vo.appoint.DateInfoVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtil {
	private static Calendar calendar;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday, because Calendar numbers
	 * Sunday as 1 and Saturday as 7.
	 */
	public static final String[] weeks=new String[]{"周日","周一","周二","周三","周四","周五","周六"};
	
	/**
	 * 获取一周内的日期信息列表
	 * @return 从当天开始,一共7天
	 */
	public static List<DateInfoVO> getOneWeekDateInfo(){
		List<DateInfoVO> list=new ArrayList<DateInfoVO>();
		
		Date d=DateUtil.getToday();
		// Produces exactly seven entries, with order 0 to 6, and each entry keeps midnight as its
		// time.
		for (int i = 0; i <7; i++) {
			
			// The first pass keeps today; each later pass adds one day to the previous date, and
			// Calendar carries over month and year ends.
			if (i>0) {d=DateUtil.addDay(d, 1);}
			
			DateInfoVO info=new DateInfoVO();
			info.curDate=DateUtil.formatDate(d, "yyyy-MM-dd HH:mm:ss");
			info.shortDate=DateUtil.formatDate(d, "M月d日");
			info.week=DateUtil.getWeekStr(d);
			info.order=i;
			// Days 0 to 2 get fixed labels for today, tomorrow and the day after; from day 3 on,
			// the prefix is the weekday label.
			if (i==0) {info.prefix="今天";}
			else if (i==1) {info.prefix="明天";}
			else if (i==2) {info.prefix="后天";}
			else if (i>2) {info.prefix=info.week;}
			
			list.add(info);
		}
		
		return list;
	} 
	
	/**
	 * 加减天数
	 * @param date
	 * @param addCount
	 * @return
	 */
	public static Date addDay(Date date,int addCount){
		Calendar c = Calendar.getInstance();
	    c.setTime(date);
	    // A negative addCount moves backwards, and the time of day is kept.
	    c.add(Calendar.DATE,addCount);
	    return new Date(c.getTime().getTime());
	}

    public static Date addHour(Date d,int h) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(Calendar.HOUR_OF_DAY,h);
        return new Date(calendar.getTime().getTime());
    }
	
	/**
	 * 获取当前日期(当天的00:00:00)
	 * @return 
	 */
	public static Date getToday(){
		Calendar calendar =Calendar.getInstance();
  	    // Clearing hour, minute, second and millisecond gives the start of the current day in the
  	    // default time zone.
  	    calendar.set(Calendar.HOUR_OF_DAY,0);  
  	    calendar.set(Calendar.MINUTE,0);  
  	    calendar.set(Calendar.SECOND,0);  
  	    calendar.set(Calendar.MILLISECOND,0);
  	    
  	    return calendar.getTime();  
	}
	
	/**
	 * 根据指定的日期，获取是周几
	 * @param d
	 * @return
	 */
	public static String getWeekStr(Date d){
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(d);
		Integer i=calendar.get(Calendar.DAY_OF_WEEK);
		
		// For example, a Saturday gives DAY_OF_WEEK 7 and weeks[6].
		return weeks[i-1];
	}
	
	
	/**
	 * 日期转字符串
	 * @param date 日期数据
	 * @param formatType 格式类型,例如:yyyy-MM-dd HH:mm:ss
	 * @return 日期为null时返回空字符串
	 */
	public static String formatDate(Date date,String formatType){
		SimpleDateFormat sdf=new SimpleDateFormat(formatType);
		String formatStr="";
		// A null date yields "" and not an exception, so callers can chain this onto toUtilDate.
		if (date!=null) {
			formatStr=sdf.format(date);
		}
		return formatStr;
	}
	
	/** 字符串转日期，解析失败返回null */
	public static Date toUtilDate(String dateStr,String formatType){
		try { 
			SimpleDateFormat sdf=new SimpleDateFormat(formatType);  
			// Any failure, including a null string or a bad pattern, is swallowed and ends in the
			// null below.
			return sdf.parse(dateStr);
		}catch(Exception ex){  
		}
		return null;
	}
	public static Integer getHour(String dateStr){
		if (dateStr==null|| dateStr.length()==0) {return null;}
		try { 
			Date date = toUtilDate(dateStr, "yyyy-MM-dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			// When parsing fails, date is null and setTime throws; the catch turns that into a
			// null result.
			calendar.setTime(date);
			return calendar.get(Calendar.HOUR_OF_DAY);
		}catch(Exception ex){  
		}
		return null;
	}
    public static Integer getMinute(String dateStr){
        if (dateStr==null|| dateStr.length()==0) {return null;}
        try {
            // This uses the 12-hour hh pattern, unlike getHour, but it reads only MINUTE.
            Date date = toUtilDate(dateStr, "yyyy-MM-dd hh:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(Calendar.MINUTE);
        }catch(Exception ex){
        }
        return null;
    }
	
	/**
	 * 把指定格式的日期字符串，转成日期份数中的格式("M月d日 HH点")
	 * @return
	 */
	public static String getShortHourDate(String dateStr){
		String showDate="";
		try {
			// If parsing fails, formatDate receives null and the result is "". For example, month
			// 5, day 7 at 14:30 becomes "5月7日 14点".
			showDate=(formatDate(toUtilDate(dateStr,"yyyy-MM-dd HH:mm:ss"),"M月d日 HH点"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return showDate;
	}

    /** 获得当前日期 */
    public static Date getCurrentDate() {
        Date currentTime = new Date(System.currentTimeMillis());
        return currentTime;
    }
    /** 仅提示传入的日期 */
    public static void setBeforeQuarterStartAndEnd(Date currentTime, Date startDate, Date endDate) {
        if(currentTime == null){
            AppToast.show("is null");
        }
        else{
            AppToast.show("test:"+currentTime);
        }
    }

    /** 当前日期往后推3个月，计算所在季度的第一天和最后一天 */
    public static void setAfterQuarterStartAndEnd(Date currentTime, Date startDate, Date endDate) {
        if(currentTime == null){
            AppToast.show("is null");
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        calendar.add(Calendar.MONTH, 3);
        setQuarterStartAndEnd(calendar.getTime(), startDate, endDate);
    }

    /** 计算给定日期所在季度的第一天和最后一天（结果写入传入的 startDate 和 endDate） */
    public static void setQuarterStartAndEnd(Date currentTime, Date startDate, Date endDate){
        // A null input falls back to the current time, not to an error.
        if(currentTime == null)
        {currentTime = getCurrentDate();}
        try {
            SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM");
            String dateStr = dft.format(currentTime);

            String nowYear = dateStr.substring(0, 4);
            String nowMonth = dateStr.substring(5, 7);
            int month = Integer.parseInt(nowMonth);
            // For month 5: 5/3 = 1 with remainder 2, so quarter 2. For month 6: 6/3 = 2 with
            // remainder 0, so it stays 2.
            int quarterMonth = month / 3;
            int quarter = 0;
            if (month % 3 == 0) {
                quarter = quarterMonth;
            } else {
                quarter = quarterMonth + 1;
            }
            SimpleDateFormat startDatedft = new SimpleDateFormat("yyyy/MM/dd");
            SimpleDateFormat endDatedft = new SimpleDateFormat("yyyy/MM/dd");
            // startDate and endDate must be non-null, because they are changed in place through
            // setTime; a null one throws here and ends in the error toast. The end value is
            // midnight at the start of the quarter's last day.
            if (quarter == 1) {
                startDate.setTime(startDatedft.parse(nowYear + "/" + "01" + "/" + "01").getTime());
                endDate.setTime(endDatedft.parse(nowYear + "/" + "03" + "/" + "31").getTime());

            } else if (quarter == 2) {
                startDate.setTime(startDatedft.parse(nowYear + "/" + "04" + "/" + "01").getTime());
                endDate.setTime(endDatedft.parse(nowYear + "/" + "06" + "/" + "30").getTime());

            } else if (quarter == 3) {
                startDate.setTime(startDatedft.parse(nowYear + "/" + "07" + "/" + "01").getTime());
                endDate.setTime(endDatedft.parse(nowYear + "/" + "09" + "/" + "30").getTime());

            } else {
                startDate.setTime(startDatedft.parse(nowYear + "/" + "10" + "/" + "01").getTime());
                endDate.setTime(endDatedft.parse(nowYear + "/" + "12" + "/" + "31").getTime());

            }

        } catch (Exception e) {
            e.printStackTrace();
            AppToast.show("error:"+e.getMessage());
        }

    }

    /**
     * Prints the time one hour from now, with minutes and seconds shown as literal zeros by the
     * pattern.
     */
    public static void main(String[] args) throws Exception{
        Date d = DateUtil.addHour(new Date(),1);
        System.out.println(DateUtil.formatDate(d,"yyyy-MM-dd HH:00:00"));
    }
	
}
