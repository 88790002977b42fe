/*
 * Holds the app's compile-time constants: endpoint strings built by appending a path to BASE_URL,
 * label arrays for order and withdrawal states, broadcast action names, and request codes for
 * camera and crop results. Every field is static final, so each URL concatenation is a constant
 * expression fixed at compile time. The arrays' references are final, but their elements can still
 * be reassigned.
 */
package com.quaronia.hangjia;

public class MyContants {
	//网络请求的基本请求地址
	public static final String BASE_URL="https://api.service.example:8080/hjIf/";

	//请求附近的体育场馆的地址
	public static final String Stadium_infor = BASE_URL+"venues/getVenuesByNearby.do";
	
	//获得某一个体育场馆的详情
	public static final String Stadium_one_infor = BASE_URL+"venues/getOneVenues.do";
	
	//获取三类小分类
	public static final String SUB_CATEGORY = BASE_URL+"carecate/subcares.do";
	
	//订单提交
	public static final String ORDER_create_addr=BASE_URL+"order/createorderaddr.do";

	//【延时服务】
	public static final String ORDER_delay_time=BASE_URL+"order/delayordertime.do";
	
	//进行中订单的请求
	public static final  String ORDER_ING=BASE_URL+"order/ings.do";
	
	//订单总数
	public static final String HJ_Order_NUM=BASE_URL+"order/getOrdernum.do";
	
	
	//8、待评价订单获取接口地址
	public static final String ORDER_NEEDC=BASE_URL+"order/needcomments.do";
	
	//9、已支付订单获取接口地址
	public static final String ORDER_PAID=BASE_URL+"order/orderinfoforpayed.do";
	
	//10、待支付订单获取接口地址
	public static final String ORDER_FORPAY=BASE_URL+"order/orderinfoforpaying.do";
	
	
	//11、查看历史订单的接口
	public static final String ORDER_HISTORY=BASE_URL+"order/his.do";
	
	
	//【预评价】
	public static final String ORDER_Before_zhifu=BASE_URL+"order/canPay.do";
    
	//【评价】
	public static final String ORDER_COMMENT=BASE_URL+"comment/save.do";
    
	//【申请退款】
	public static final String ORDER_APPLY_MONEY=BASE_URL+"pay/refund.do";
	
	//【微信支付】
	public static final String WX_PAY_PREORDER=BASE_URL+"order/weixinPrePay.do";
    
	
	//【航家获取待确认订单】
	public static final String ORDER_HJ_NEWORDER=BASE_URL+"order/hja.do";
		
	//【航家获取未完成订单】
	public static final String ORDER_HJ_NOFINISH=BASE_URL+"order/hjtabb.do";
	//航家获取需要响应的订单
	public static final String ORDER_NeedRespond=BASE_URL+"order/hjtabc.do";
	//航家取消订单
	public static final String Cancle_order=BASE_URL+"order/cancelorder.do";
	//航家请求订单详情
	public static final String HJ_Order_Detail=BASE_URL+"order/hjOrderDetail.do";
	//航家见面服务
	public static final String ORDER_HJ_HaveMeet=BASE_URL+"order/hjHaveMeeted.do";
	//航家批准见面
	public static final String ORDER_HJ_ApproveMeet=BASE_URL+"order/hjApproveMeet.do";
	//航家服务完毕
	public static final String ORDER_HJ_Finished=BASE_URL+"order/hjFinished.do";
	//【航家获取历史订单】
	public static final String ORDER_HJ_HISTORY=BASE_URL+"order/hjhis.do";
	
	
	
	
	
	
	
	//【订单状态】
	public static final String[] order_status_a=new String[]{"已提交","待付款","已付款","见面中","待评价","已完成"};
	/**
	 * order_status_a, order_status_b and order_status_c each hold six labels, so the same index
	 * picks the matching position in all three sets, and any index outside 0 to 5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] order_status_b=new String[]{"待确认","未付款","未见面","见面中","已结束","已完成"};
	/**
	 * drawals_status below holds only two labels, so indexes valid here beyond 1 are out of range
	 * there.
	 */
	public static final String[] order_status_c=new String[]{"未确认","已确认","已接单","已到达","已结束","已完成"};;
	//【退款状态】
	public static final String[] drawals_status=new String[]{"审批中","已提现"};
	
	
	
	//延时操作
	public static final String location_action="location_action";
	
	
	//下面正常数据至待确认action信号
	public static final String neworder_action="neworder_action";
	
	
	//下面是fragment_user接到未完成订单信号后移除usering的actio
	public static final String user_ing_action="user_ing_action";
	
	
	//航家订单待确认发送此action信号
	public static final String nofinish_action="nofinish_action";
	
	
	//程序用到的宏定义
	// 拍照得到的临时文件
	public static final String IMAGE_FILE_NAME = "hag.jpg";

	// 打开相机的请求码
	public static final int CAMERA_REQUEST_CODE = 3;
	// 调用系统裁剪的请求码
	public static final int INTENT_CROP = 2;
	/**
	 * CAMERA_REQUEST_CODE is 3 and INTENT_CROP is 2, so an activity result can tell the camera and
	 * crop requests apart. KITKAT_ABOVE and KITKAT_LESS, 1 and 0, are distinct values that can be
	 * compared against each other.
	 */
	public static final int KITKAT_ABOVE = 1;
	public static final int KITKAT_LESS = 0;
	
}
