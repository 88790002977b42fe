/*
 * Data holder for a craftsman detail response with three parts: prof for the craftsman's profile,
 * hJSkill for one skill, and userInfo for the account. Each part is a static nested class with
 * private String fields behind getters and setters. Every value is a String, including
 * coordinates, counts, fees and status codes, so callers parse them where numbers are needed. The
 * hJSkill field has two accessor pairs, setHJSkill/getHJSkill and sethJSkill/gethJSkill, which
 * read and write the same field.
 */
package com.quaronia.hangjia.bean;

public class GetDetailInfoBean {


    /**
     * Null until setProf stores a profile.
     */
    private ProfEntity prof;
    /**
     * Also reached through sethJSkill and gethJSkill.
     */
    private HJSkillEntity hJSkill;
    /**
     * Null until setUserInfo stores account data.
     */
    private UserInfoEntity userInfo;

    public void setProf(ProfEntity prof) {
        this.prof = prof;
    }

    public void setHJSkill(HJSkillEntity hJSkill) {
        this.hJSkill = hJSkill;
    }

    public void setUserInfo(UserInfoEntity userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * The getters return the stored objects themselves, so changes made through them alter this
     * bean.
     */
    public ProfEntity getProf() {
        return prof;
    }

    public HJSkillEntity getHJSkill() {
        return hJSkill;
    }

    public UserInfoEntity getUserInfo() {
        return userInfo;
    }

    /**
     * The craftsman's profile: identity, location, free time, background, review status and
     * certificate images.
     */
    public static class ProfEntity {
        /**
         * Record ID.
         */
        private String id;
        /**
         * Identity number, per the field table.
         */
        private String idnum;
        private String honorary;
        private String spec;
        /**
         * Time the user became a craftsman, held as a string.
         */
        private String createtime;
        /**
         * Longitude as text; convert it, for example with Double.parseDouble, before any numeric
         * use.
         */
        private String longitude;
        /**
         * Latitude as text, paired with longitude.
         */
        private String latitude;
        /**
         * Free time, held as a string.
         */
        private String freetime;
        /**
         * Craftsman number, per the field table.
         */
        private String pid;
        private String nickname;
        private String gender;
        /**
         * Age bracket, held as a string.
         */
        private String ages;
        private String residecity;
        private String region;
        /**
         * School, company and workyears are all strings, so workyears must be parsed before any
         * numeric use.
         */
        private String school;
        private String company;
        private String workyears;
        /**
         * Review state of the profile as a string; refusereason carries the rejection reason text.
         */
        private String status;
        /**
         * Education proof, per the field table.
         */
        private String identification1;
        /**
         * ID, education or qualification proof.
         */
        private String identification2;
        /**
         * Award certificates as one string joined with ','; split on "," to get each one.
         */
        private String identification3;
        /**
         * A second award-certificate field, separate from identification3.
         */
        private String prizeimg;
        private String refusereason;
        /**
         * Cover image, per the field table.
         */
        private String hjmedia;

        public void setId(String id) {
            this.id = id;
        }

        public void setIdnum(String idnum) {
            this.idnum = idnum;
        }

        public void setHonorary(String honorary) {
            this.honorary = honorary;
        }

        public void setSpec(String spec) {
            this.spec = spec;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setFreetime(String freetime) {
            this.freetime = freetime;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setAges(String ages) {
            this.ages = ages;
        }

        public void setResidecity(String residecity) {
            this.residecity = residecity;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setSchool(String school) {
            this.school = school;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setWorkyears(String workyears) {
            this.workyears = workyears;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setIdentification1(String identification1) {
            this.identification1 = identification1;
        }

        public void setIdentification2(String identification2) {
            this.identification2 = identification2;
        }

        public void setIdentification3(String identification3) {
            this.identification3 = identification3;
        }

        public void setPrizeimg(String prizeimg) {
            this.prizeimg = prizeimg;
        }

        public void setRefusereason(String refusereason) {
            this.refusereason = refusereason;
        }

        public void setHjmedia(String hjmedia) {
            this.hjmedia = hjmedia;
        }

        public String getId() {
            return id;
        }

        public String getIdnum() {
            return idnum;
        }

        public String getHonorary() {
            return honorary;
        }

        public String getSpec() {
            return spec;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getFreetime() {
            return freetime;
        }

        public String getPid() {
            return pid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getGender() {
            return gender;
        }

        public String getAges() {
            return ages;
        }

        public String getResidecity() {
            return residecity;
        }

        public String getRegion() {
            return region;
        }

        public String getSchool() {
            return school;
        }

        public String getCompany() {
            return company;
        }

        public String getWorkyears() {
            return workyears;
        }

        public String getStatus() {
            return status;
        }

        public String getIdentification1() {
            return identification1;
        }

        public String getIdentification2() {
            return identification2;
        }

        public String getIdentification3() {
            return identification3;
        }

        public String getPrizeimg() {
            return prizeimg;
        }

        public String getRefusereason() {
            return refusereason;
        }

        public String getHjmedia() {
            return hjmedia;
        }
    }

    /**
     * One skill of the craftsman: category, title, cover, fee, duration, materials, review state,
     * capacity, owner, bookings, place, map title and lock flag.
     */
    public static class HJSkillEntity {

        private String skillid;

        /**
         * Category ID; title_carecate holds its name.
         */
        private String id_carecate;

        private String title_carecate;

        private String title;

        /**
         * Cover image of the skill.
         */
        private String skillmedia;

        /**
         * Fee in fen, one hundredth of a yuan, per this file's table; for example, "1500" means 15
         * yuan.
         */
        private String price;

        /**
         * Duration in minutes, per this file's table; for example, "90" is an hour and a half.
         */
        private String timespan;

        /**
         * Extra materials joined with ','; split on "," to get each item.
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
         * ID of the craftsman who owns this skill.
         */
        private String parentid;

        /**
         * Time already booked, listed as a number in the table but held as a String.
         */
        private String hasskilltime;

        private String skillplace;

        private String parenttitle;

        private String islock;

        public String getSkillplace() {
            return skillplace;
        }

        public void setSkillplace(String skillplace) {
            this.skillplace = skillplace;
        }

        public void setSkillid(String skillid) {
            this.skillid = skillid;
        }

        public String getParenttitle() {
            return parenttitle;
        }

        public void setParenttitle(String parenttitle) {
            this.parenttitle = parenttitle;
        }

        public String getIslock() {
            return islock;
        }

        public void setIslock(String islock) {
            this.islock = islock;
        }

        public void setId_carecate(String id_carecate) {
            this.id_carecate = id_carecate;
        }

        public void setTitle_carecate(String title_carecate) {
            this.title_carecate = title_carecate;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSkillmedia(String skillmedia) {
            this.skillmedia = skillmedia;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setTimespan(String timespan) {
            this.timespan = timespan;
        }

        public void setSkillspec(String skillspec) {
            this.skillspec = skillspec;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUpperlimit(String upperlimit) {
            this.upperlimit = upperlimit;
        }

        public void setParentid(String parentid) {
            this.parentid = parentid;
        }

        public void setHasskilltime(String hasskilltime) {
            this.hasskilltime = hasskilltime;
        }

        public String getSkillid() {
            return skillid;
        }

        public String getId_carecate() {
            return id_carecate;
        }

        public String getTitle_carecate() {
            return title_carecate;
        }

        public String getTitle() {
            return title;
        }

        public String getSkillmedia() {
            return skillmedia;
        }

        public String getPrice() {
            return price;
        }

        public String getTimespan() {
            return timespan;
        }

        public String getSkillspec() {
            return skillspec;
        }

        public String getStatus() {
            return status;
        }

        public String getUpperlimit() {
            return upperlimit;
        }

        public String getParentid() {
            return parentid;
        }

        public String getHasskilltime() {
            return hasskilltime;
        }
    }

    /**
     * Account data: IDs, nickname, avatar, age bracket, city, region, meeting and comment counts,
     * free time and the open flag.
     */
    public static class UserInfoEntity {

        /**
         * User ID per the field table; pid is the craftsman ID.
         */
        private String userid;

        private String pid;

        private String nickname;

        /**
         * Address of the avatar image.
         */
        private String imgaddr;

        private String gender;

        /**
         * Age bracket, held as a string.
         */
        private String ages;

        private String residecity;

        private String region;

        /**
         * Count of people met, held as a String here, while ExpertBean holds the same count as an
         * int; parse it before arithmetic.
         */
        private String nmomo;

        /**
         * Comment count, a String that needs parsing like nmomo.
         */
        private String ncomment;

        /**
         * Free time, held as a string.
         */
        private String freetime;

        /**
         * Number of times booked, a String like nmomo.
         */
        private String nmomoed;

        /**
         * Open flag: "0" can take orders, "1" cannot.
         */
        private String isopen;

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setImgaddr(String imgaddr) {
            this.imgaddr = imgaddr;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setAges(String ages) {
            this.ages = ages;
        }

        public void setResidecity(String residecity) {
            this.residecity = residecity;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setNmomo(String nmomo) {
            this.nmomo = nmomo;
        }

        public void setNcomment(String ncomment) {
            this.ncomment = ncomment;
        }

        public void setFreetime(String freetime) {
            this.freetime = freetime;
        }

        public void setNmomoed(String nmomoed) {
            this.nmomoed = nmomoed;
        }

        public String getUserid() {
            return userid;
        }

        public String getPid() {
            return pid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getImgaddr() {
            return imgaddr;
        }

        public String getGender() {
            return gender;
        }

        public String getAges() {
            return ages;
        }

        public String getResidecity() {
            return residecity;
        }

        public String getRegion() {
            return region;
        }

        public String getNmomo() {
            return nmomo;
        }

        public String getNcomment() {
            return ncomment;
        }

        public String getFreetime() {
            return freetime;
        }

        public String getNmomoed() {
            return nmomoed;
        }
    }

    /**
     * Second accessor pair for the same hJSkill field as getHJSkill and setHJSkill, so each pair
     * sees the other's writes.
     */
    public HJSkillEntity gethJSkill() {
        return hJSkill;
    }

    public void sethJSkill(HJSkillEntity hJSkill) {
        this.hJSkill = hJSkill;
    }
}

/*
 #prof|Prof|工匠详细资料
|id|string|ID
|idnum|string|身份编号
|honorary|string|所获荣誉
|spec|string|规格
|createtime|string|成为工匠时间
|longitude|string|经度
|latitude|string|纬度
|freetime|string|空闲时间
|pid|string|工匠编号
|nickname|string|姓名
|gender|string|性别
|ages|string|年龄层
|residecity|string|所在城市
|region|string|地区
|school|string|毕业院校
|company|string|所属公司
|workyears|string|从业年限
|status|string|状态
|identification1|string|学历证明
|identification2|string|证件/学历/资格证明
|identification3|string|获奖证书 以','分隔开
|prizeimg|string|获奖证书
|refusereason|string|驳回原因
|hjmedia|string|技能封面
#HJSkill|HJSkill|
|skillid|string|技能ID
|id_carecate|string|技能分类ID
|title_carecate|string|技能分类
|title|string|标题
|skillmedia|string|技能封面
|price|number|费用(单位分)
|timespan|number|服务时长(单位分钟)
|skillspec|string|'补充材料 以","分隔开
|status|number|状态 1待审核 3通过 4驳回
|upperlimit|number|服务人数上限
|parentid|string|工匠ID
|hasskilltime|number|已预约时间
#userInfo|UserInfo|
|userid|string|用户ID
|pid|string|工匠ID
|nickname|string|昵称
|imgaddr|string|头像
|gender|string|性别
|ages|string|年龄层
|residecity|string|所在城市
|region|string|所属地区
|nmomo|number|约见人数
|ncomment|number|评论数
|freetime|string|空闲时间
|nmomoed|number|被约次数
#isopen|string|是否可接单 0可以接单 1不能接单
* */
