package com.elberel.saylan.common.event;

import com.elberel.saylan.model.oral.OralRecord;
import com.elberel.saylan.model.oral.OralTheme;
import com.elberel.saylan.model.oral.OralThing;

import java.util.HashMap;
import java.util.Map;

/**
 * Attribute maps for MobclickAgent.onEvent(context, eventId, map); values are strings.
 */
public class UmengAnalysisUtil {

    // "challenger_show": a challenge (one reading of a record) was opened
    public static Map<String, String> getChallengerCommentMap(OralRecord oralRecord, OralThing oralThing) {
        // Same attributes as the other record events; only the event id passed to onEvent differs.
        return getRecordThingMap(oralRecord, oralThing);
    }

    // "click_try_follow_say": the user starts reading the same record
    public static Map<String, String> getClickTryMap(OralRecord oralRecord, OralThing oralThing) {
        return getRecordThingMap(oralRecord, oralThing);
    }

    // "click_push_mark": the reader reminds the teacher to evaluate
    public static Map<String, String> getPushMarkMap(OralRecord oralRecord, OralThing oralThing) {
        return getRecordThingMap(oralRecord, oralThing);
    }

    // "click_send_medal": the reader thanks the teacher with a medal
    public static Map<String, String> getSendMediaMap(OralRecord oralRecord, OralThing oralThing) {
        return getRecordThingMap(oralRecord, oralThing);
    }

    // "click_give_remark": the teacher evaluated the reading
    public static Map<String, String> getTeacherRemarkMap(OralRecord oralRecord, OralThing oralThing) {
        return getRecordThingMap(oralRecord, oralThing);
    }

    // "material_channel_show"
    public static Map<String, String> getMateralChannalMap(String channelTitle) {
        Map<String, String> map = new HashMap<>();
        map.put("channel", channelTitle);
        return map;
    }

    // "material_detail_show"
    public static Map<String, String> getMateralDetailMap(String themeTitle, OralTheme oralTheme) {
        Map<String, String> map = new HashMap<>();
        map.put("title", themeTitle);
        // themeid is sent as text, and title comes from the caller, not from oralTheme.
        map.put("themeid", String.valueOf(oralTheme.themeid));
        return map;
    }

    /**
     * All five record events send the same four keys; ids become strings because the map only
     * holds strings.
     */
    private static Map<String, String> getRecordThingMap(OralRecord oralRecord, OralThing oralThing) {
        Map<String, String> map = new HashMap<>();
        map.put("title", oralRecord.title);
        map.put("oralid", String.valueOf(oralRecord.oralid));
        map.put("thingid", String.valueOf(oralThing.thingid));
        map.put("userid", String.valueOf(oralThing.userid));
        return map;
    }
}
