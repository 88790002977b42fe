/*
 * Data holder for one skill record: an outer wrapper around a single HjSkill, read and written
 * through getters and setters. Every HjSkill value is a String, including price, timespan, status
 * and upperlimit, which the field table after the class lists as numbers. Callers must parse these
 * before any arithmetic or comparison.
 */
package com.quaronia.hangjia.bean;

public class AlterManagerBean {

    /**
     * Null until setHjSkill stores a value; getHjSkill returns the stored object itself.
     */
    private HjSkill hjSkill;

    public HjSkill getHjSkill() {
        return hjSkill;
    }

    public void setHjSkill(HjSkill hjSkill) {
        this.hjSkill = hjSkill;
    }

    /**
     * Static nested class, so it can be created without an outer AlterManagerBean instance.
     */
    public static class HjSkill {

        private String skillid;
        /**
         * Skill category ID; title_carecate holds the matching category name.
         */
        private String id_carecate;
        private String title_carecate;
        private String title;
        /**
         * Cover image of the skill.
         */
        private String skillmedia;
        /**
         * Fee in yuan, per the field table.
         */
        private String price;
        /**
         * Service duration in hours, per the field table.
         */
        private String timespan;
        /**
         * Extra materials as one comma-separated string; split on "," to get each item.
         */
        private String skillspec;
        /**
         * Review state: 1 pending review, 3 approved, 4 rejected.
         */
        private String status;
        /**
         * Upper limit on the number of people served.
         */
        private String upperlimit;
        /**
         * ID of the craftsman who owns the skill.
         */
        private String parentid;
        /**
         * Time already booked, held as a string.
         */
        private String hasskilltime;
        private String skillplace;
        /**
         * Title of the map the skill belongs to.
         */
        private String parenttitle;
        /**
         * Lock flag: "0" unlocked, "1" locked.
         */
        private String islock;

        public String getSkillid() {
            return skillid;
        }

        public void setSkillid(String skillid) {
            this.skillid = skillid;
        }

        public String getId_carecate() {
            return id_carecate;
        }

        public void setId_carecate(String id_carecate) {
            this.id_carecate = id_carecate;
        }

        public String getTitle_carecate() {
            return title_carecate;
        }

        public void setTitle_carecate(String title_carecate) {
            this.title_carecate = title_carecate;
        }

        public String getParenttitle() {
            return parenttitle;
        }

        public void setParenttitle(String parenttitle) {
            this.parenttitle = parenttitle;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSkillmedia() {
            return skillmedia;
        }

        public void setSkillmedia(String skillmedia) {
            this.skillmedia = skillmedia;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getTimespan() {
            return timespan;
        }

        public void setTimespan(String timespan) {
            this.timespan = timespan;
        }

        public String getSkillspec() {
            return skillspec;
        }

        public void setSkillspec(String skillspec) {
            this.skillspec = skillspec;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getUpperlimit() {
            return upperlimit;
        }

        public void setUpperlimit(String upperlimit) {
            this.upperlimit = upperlimit;
        }

        public String getParentid() {
            return parentid;
        }

        public void setParentid(String parentid) {
            this.parentid = parentid;
        }

        public String getHasskilltime() {
            return hasskilltime;
        }

        public void setHasskilltime(String hasskilltime) {
            this.hasskilltime = hasskilltime;
        }

        public String getSkillplace() {
            return skillplace;
        }

        public void setSkillplace(String skillplace) {
            this.skillplace = skillplace;
        }

        public String getIslock() {
            return islock;
        }

        public void setIslock(String islock) {
            this.islock = islock;
        }
    }

}
/*
#result_code|int|0 成功, 其它 失败
#result_err|string|成功时返回ok，失败返回错误信息
hjSkill|HjSkill|
|skillid|string|技能ID
|id_carecate|string|技能类别
|title_carecate|string|技能类别名称
|title|string|技能标题
|skillmedia|string|技能封面
|price|number|费用(单位元)
|timespan|number|服务时长(单位小时)
|skillspec|string|补充材料，以","分隔开
|status|number|状态 1待审核 3通过 4驳回
|upperlimit|number|服务人数上限
|parentid|string|工匠ID
|hasskilltime|string|已预约时间
|skillplace|string|服务地址
|parenttitle|string|所属地图
|islock|string|是否锁定技能 0未锁定 1锁定
*/
