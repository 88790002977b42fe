/*
 * Holds a user's order in private fields with getters and setters. Most text getters return an
 * empty string instead of null. getId, getCreatetime and getHjuserid return the stored value as it
 * is, so they can still return null.
 */
package com.quaronia.hangjia.bean.order;

/**订单*/
public class UOrder {


	    public UOrder() {
		super();
	    }

	    private String createtime;

		private String hjuserid;

	    public void setCreatetime(String createtime) {
			this.createtime = createtime;
		}
		private String honorary;

	    private String id;

	    private String imgaddr;

	    private String nickname;

	    private String price;

	    private String statusa;

	    private String statusc;

	    private String timespan;

	    private String title;
	    
		
	    public String getHjuserid() {
			return hjuserid;
		}

		public void setHjuserid(String hjuserid) {
			this.hjuserid = hjuserid;
		}

		/**
		 * Returns the raw value, which is null when it was never set.
		 */
		public String getCreatetime() {
			return createtime;
		}

	    /**
	     * Unlike the text getters below, this returns null when no id has been set.
	     */
	    public String getId() {
			return id;
		}

		public String getNickname() {
	       // A null nickname comes back as "", so an unset value and an explicitly empty one look
	       // the same through this getter. The getters that follow apply the same rule.
	       return nickname==null?"":nickname;
	    }

	    public String getImgaddr() {
	        return imgaddr==null?"":imgaddr;
	    }

	    public String getPrice() {
	        return price==null?"":price;
	    }

	    public String getTimespan() {
	        return timespan==null?"":timespan;
	    }

	    public String getTitle() {
	        return title==null?"":title;
	    }

	    public String getHonorary() {
	        return honorary==null?"":honorary;
	    }

	    public String getStatusa() {
	        return statusa==null?"":statusa;
	    }

	    public String getStatusc() {
	        return statusc==null?"":statusc;
	    }
	    public void setId(String id) {
			this.id = id;
		}

	    public void setNickname(String nickname) {
	        this.nickname = nickname;
	    }

	    public void setImgaddr(String imgaddr) {
	        this.imgaddr = imgaddr;
	    }

	    public void setPrice(String price) {
	        this.price = price;
	    }

	    public void setTimespan(String timespan) {
	        this.timespan = timespan;
	    }

	    public void setTitle(String title) {
	        this.title = title;
	    }

	    public void setHonorary(String honorary) {
	        this.honorary = honorary;
	    }

	    public void setStatusa(String statusa) {
	        this.statusa = statusa;
	    }

	    public void setStatusc(String statusc) {
	        this.statusc = statusc;
	    }


	
}
