/*
 * Builds and queries a local SQLite table holding a two-level list of regions: top-level provinces
 * and municipalities, each followed by the cities or districts under it. The helper creates and
 * fills the table once, when the database file is first opened. Each read method gets a connection
 * from the helper, runs a query keyed on the cid and tid columns, and turns the rows into results.
 * selectProvince and selectCity drive a two-step choice, because the cid of a top-level row
 * returned by the first is the tid the second needs. getCityAllNameById goes the other way, from a
 * child cid up to its parent's name.
 */
package com.welnera.bentonotice.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnera.bentonotice.model.ChooseItem;

import java.util.ArrayList;

/**
 * Owns the database file. When a connection is first requested, SQLiteOpenHelper compares the
 * stored schema version with this class's version and decides whether onCreate or onUpgrade runs,
 * so the table exists before any query below executes.
 */
public class AppDB extends SQLiteOpenHelper {
	
	/**
	 * Schema version written into the database file. The helper calls onUpgrade only when this
	 * number is higher than the stored one, so on devices that already have the file, the rows
	 * seeded by onCreate stay as they are unless the version is raised and onUpgrade changes them.
	 */
	private static final int version = 1;
	/**
	 * File name under the app's database directory. Changing it makes the helper create a new file
	 * and run onCreate again, and the old file is left where it is.
	 */
	private static final String DB_NAME = "bentonotice.db";

	/**
	 * Opens nothing yet: the file is created or opened lazily on the first getReadableDatabase or
	 * getWritableDatabase call. The null argument selects the default cursor factory.
	 */
	public AppDB(Context context) {
		super(context, DB_NAME, null, version);
	}
	
	/**
	 * Called once, and only when the database file has no schema yet. The helper runs it inside a
	 * transaction, so if any statement throws, the table and all rows are rolled back and creation
	 * is tried again on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		
		// _id is an autoincrement row key that no query here reads; lookups go by cid and tid
		// instead. Neither column is declared unique or indexed, so every query scans the whole
		// table, and cid uniqueness rests only on the values inserted below.
		String sql = "create table city(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "cid INTEGER not null, "
				+ "tid INTEGER not null, "
				+ "name VARCHAR(100) not null)";
		db.execSQL(sql);
		
		/*
		 * 不同 SQL 语句对应的执行结果如下：
			SQL 命令	 描述
			INSERT INTO...VALUES... 插入一行
			REPLACE INTO...VALUES... 替换一条记录
			REPLACE INTO...SELECT... 主要用在SELECT的子查询中
			SELECT 返回一个结果集
			INSERT INTO...SELECT... 将SELECT得到的结果集，插入到另一个现有的表中 
			 */
		
		// rows are (cid, tid, name); tid is 0 for a province, otherwise the cid of its province
		String insertHead = "insert into city(cid,tid,name) values ";
		// Each statement is the shared prefix plus a literal tuple, so names are pasted into the
		// SQL text and must not contain a double quote. The cids run upward from 1 without gaps,
		// and each parent row is placed directly before its children.
		db.execSQL(insertHead+"(1,0,\"北京市\")");
		db.execSQL(insertHead+"(2,1,\"东城区\")"); 
		db.execSQL(insertHead+"(3,1,\"西城区\")");
		db.execSQL(insertHead+"(4,1,\"朝阳区\")");
		db.execSQL(insertHead+"(5,1,\"丰台区\")");
		db.execSQL(insertHead+"(6,1,\"石景山区\")");
		db.execSQL(insertHead+"(7,1,\"海淀区\")");
		db.execSQL(insertHead+"(8,1,\"门头沟区\")");
		db.execSQL(insertHead+"(9,1,\"房山区\")");
		db.execSQL(insertHead+"(10,1,\"通州区\")");
		db.execSQL(insertHead+"(11,1,\"顺义区\")");
		db.execSQL(insertHead+"(12,1,\"昌平区\")");
		db.execSQL(insertHead+"(13,1,\"大兴区\")");
		db.execSQL(insertHead+"(14,1,\"怀柔区\")");
		db.execSQL(insertHead+"(15,1,\"平谷区\")");
		db.execSQL(insertHead+"(16,1,\"密云县\")");
		db.execSQL(insertHead+"(17,1,\"延庆县\")");
		
		// Each group's parent cid is one past the last child of the group before it. The first
		// group's children end at 17, so this row takes 18, and its children take 19 through 34;
		// those 16 rows are what selectCity("18") returns.
		db.execSQL(insertHead+"(18,0,\"天津市\")");//18
		db.execSQL(insertHead+"(19,18,\"和平区\")");
		db.execSQL(insertHead+"(20,18,\"河东区\")");
		db.execSQL(insertHead+"(21,18,\"河西区\")");
		db.execSQL(insertHead+"(22,18,\"南开区\")");
		db.execSQL(insertHead+"(23,18,\"河北区\")");
		db.execSQL(insertHead+"(24,18,\"红桥区\")");
		db.execSQL(insertHead+"(25,18,\"东丽区\")");
		db.execSQL(insertHead+"(26,18,\"西青区\")");
		db.execSQL(insertHead+"(27,18,\"津南区\")");
		db.execSQL(insertHead+"(28,18,\"北辰区\")");
		db.execSQL(insertHead+"(29,18,\"武清区\")");
		db.execSQL(insertHead+"(30,18,\"宝坻区\")");
		db.execSQL(insertHead+"(31,18,\"滨海新区\")");
		db.execSQL(insertHead+"(32,18,\"宁河县\")");
		db.execSQL(insertHead+"(33,18,\"静海县\")");
		db.execSQL(insertHead+"(34,18,\"蓟县\")");		
		
		db.execSQL(insertHead+"(35,0,\"河北省\")");//35
		db.execSQL(insertHead+"(36,35,\"石家庄市\")");
		db.execSQL(insertHead+"(37,35,\"唐山市\")");
		db.execSQL(insertHead+"(38,35,\"秦皇岛市\")");
		db.execSQL(insertHead+"(39,35,\"邯郸市\")");
		db.execSQL(insertHead+"(40,35,\"邢台市\")");
		db.execSQL(insertHead+"(41,35,\"保定市\")");
		db.execSQL(insertHead+"(42,35,\"张家口市\")");
		db.execSQL(insertHead+"(43,35,\"承德市\")");
		db.execSQL(insertHead+"(44,35,\"沧州市\")");
		db.execSQL(insertHead+"(45,35,\"廊坊市\")");
		db.execSQL(insertHead+"(46,35,\"衡水市\")");
		
		db.execSQL(insertHead+"(47,0,\"山西省\")");//47
		db.execSQL(insertHead+"(48,47,\"太原市\")");
		db.execSQL(insertHead+"(49,47,\"大同市\")");
		db.execSQL(insertHead+"(50,47,\"阳泉市\")");
		db.execSQL(insertHead+"(51,47,\"长治市\")");
		db.execSQL(insertHead+"(52,47,\"晋城市\")");
		db.execSQL(insertHead+"(53,47,\"朔州市\")");
		db.execSQL(insertHead+"(54,47,\"晋中市\")");
		db.execSQL(insertHead+"(55,47,\"运城市\")");
		db.execSQL(insertHead+"(56,47,\"忻州市\")");
		db.execSQL(insertHead+"(57,47,\"临汾市\")");
		db.execSQL(insertHead+"(58,47,\"吕梁市\")");
		
		db.execSQL(insertHead+"(59,0,\"内蒙古自治区\")");//59
		db.execSQL(insertHead+"(60,59,\"呼和浩特市\")");
		db.execSQL(insertHead+"(61,59,\"包头市\")");
		db.execSQL(insertHead+"(62,59,\"乌海市\")");
		db.execSQL(insertHead+"(63,59,\"赤峰市\")");
		db.execSQL(insertHead+"(64,59,\"通辽市\")");
		db.execSQL(insertHead+"(65,59,\"鄂尔多斯市\")");
		db.execSQL(insertHead+"(66,59,\"呼伦贝尔市\")");
		db.execSQL(insertHead+"(67,59,\"巴彦淖尔市\")");
		db.execSQL(insertHead+"(68,59,\"乌兰察布市\")");
		db.execSQL(insertHead+"(69,59,\"兴安盟\")");
		db.execSQL(insertHead+"(70,59,\"锡林郭勒盟\")");
		db.execSQL(insertHead+"(71,59,\"阿拉善盟\")");
		
		db.execSQL(insertHead+"(72,0,\"辽宁省\")");//72
		db.execSQL(insertHead+"(73,72,\"沈阳市\")");
		db.execSQL(insertHead+"(74,72,\"大连市\")");
		db.execSQL(insertHead+"(75,72,\"鞍山市\")");
		db.execSQL(insertHead+"(76,72,\"抚顺市\")");
		db.execSQL(insertHead+"(77,72,\"本溪市\")");
		db.execSQL(insertHead+"(78,72,\"丹东市\")");
		db.execSQL(insertHead+"(79,72,\"锦州市\")");
		db.execSQL(insertHead+"(80,72,\"营口市\")");
		db.execSQL(insertHead+"(81,72,\"阜新市\")");
		db.execSQL(insertHead+"(82,72,\"辽阳市\")");
		db.execSQL(insertHead+"(83,72,\"盘锦市\")");
		db.execSQL(insertHead+"(84,72,\"铁岭市\")");
		db.execSQL(insertHead+"(85,72,\"朝阳市\")");
		db.execSQL(insertHead+"(86,72,\"葫芦岛市\")");
		
		db.execSQL(insertHead+"(87,0,\"吉林省\")");//87
		db.execSQL(insertHead+"(88,87,\"长春市\")");
		db.execSQL(insertHead+"(89,87,\"吉林市\")");
		db.execSQL(insertHead+"(90,87,\"四平市\")");
		db.execSQL(insertHead+"(91,87,\"辽源市\")");
		db.execSQL(insertHead+"(92,87,\"通化市\")");
		db.execSQL(insertHead+"(93,87,\"白山市\")");
		db.execSQL(insertHead+"(94,87,\"松原市\")");
		db.execSQL(insertHead+"(95,87,\"白城市\")");
		db.execSQL(insertHead+"(96,87,\"延边朝鲜族自治州(延吉市)\")");//96
		
		db.execSQL(insertHead+"(97,0,\"黑龙江省\")");//97
		db.execSQL(insertHead+"(98,97,\"哈尔滨市\")");//98
		db.execSQL(insertHead+"(99,97,\"齐齐哈尔市\")");
		db.execSQL(insertHead+"(100,97,\"鸡西市\")");
		db.execSQL(insertHead+"(101,97,\"鹤岗市\")");
		db.execSQL(insertHead+"(102,97,\"双鸭山市\")");
		db.execSQL(insertHead+"(103,97,\"大庆市\")");
		db.execSQL(insertHead+"(104,97,\"伊春市\")");
		db.execSQL(insertHead+"(105,97,\"佳木斯市\")");
		db.execSQL(insertHead+"(106,97,\"七台河市\")");
		db.execSQL(insertHead+"(107,97,\"牡丹江市\")");
		db.execSQL(insertHead+"(108,97,\"黑河市\")");
		db.execSQL(insertHead+"(109,97,\"绥化市\")");
		db.execSQL(insertHead+"(110,97,\"大兴安岭地区\")");//110
		
		db.execSQL(insertHead+"(111,0,\"上海市\")");//111
		db.execSQL(insertHead+"(112,111,\"黄浦区\")");
		db.execSQL(insertHead+"(113,111,\"徐汇区\")");
		db.execSQL(insertHead+"(114,111,\"长宁区\")");
		db.execSQL(insertHead+"(115,111,\"静安区\")");
		db.execSQL(insertHead+"(116,111,\"普陀区\")");
		db.execSQL(insertHead+"(117,111,\"闸北区\")");
		db.execSQL(insertHead+"(118,111,\"虹口区\")");
		db.execSQL(insertHead+"(119,111,\"杨浦区\")");
		db.execSQL(insertHead+"(120,111,\"闵行区\")");
		db.execSQL(insertHead+"(121,111,\"宝山区\")");
		db.execSQL(insertHead+"(122,111,\"嘉定区\")");
		db.execSQL(insertHead+"(123,111,\"浦东新区\")");
		db.execSQL(insertHead+"(124,111,\"金山区\")");
		db.execSQL(insertHead+"(125,111,\"松江区\")");
		db.execSQL(insertHead+"(126,111,\"青浦区\")");
		db.execSQL(insertHead+"(127,111,\"奉贤区\")");
		db.execSQL(insertHead+"(128,111,\"崇明县\")");
		
		db.execSQL(insertHead+"(129,0,\"江苏省\")");//129
		db.execSQL(insertHead+"(130,129,\"南京市\")");
		db.execSQL(insertHead+"(131,129,\"无锡市\")");
		db.execSQL(insertHead+"(132,129,\"徐州市\")");
		db.execSQL(insertHead+"(133,129,\"常州市\")");
		db.execSQL(insertHead+"(134,129,\"苏州市\")");
		db.execSQL(insertHead+"(135,129,\"南通市\")");
		db.execSQL(insertHead+"(136,129,\"连云港市\")");
		db.execSQL(insertHead+"(137,129,\"淮安市\")");
		db.execSQL(insertHead+"(138,129,\"盐城市\")");
		db.execSQL(insertHead+"(139,129,\"扬州市\")");
		db.execSQL(insertHead+"(140,129,\"镇江市\")");
		db.execSQL(insertHead+"(141,129,\"泰州市\")");
		db.execSQL(insertHead+"(142,129,\"宿迁市\")");
		
		db.execSQL(insertHead+"(143,0,\"浙江省\")");//143
		db.execSQL(insertHead+"(144,143,\"杭州市\")");
		db.execSQL(insertHead+"(145,143,\"宁波市\")");
		db.execSQL(insertHead+"(146,143,\"温州市\")");
		db.execSQL(insertHead+"(147,143,\"嘉兴市\")");
		db.execSQL(insertHead+"(148,143,\"湖州市\")");
		db.execSQL(insertHead+"(149,143,\"绍兴市\")");
		db.execSQL(insertHead+"(150,143,\"金华市\")");
		db.execSQL(insertHead+"(151,143,\"衢州市\")");
		db.execSQL(insertHead+"(152,143,\"舟山市\")");
		db.execSQL(insertHead+"(153,143,\"台州市\")");
		db.execSQL(insertHead+"(154,143,\"丽水市\")");
		
		db.execSQL(insertHead+"(155,0,\"安徽省\")");//155
		db.execSQL(insertHead+"(156,155,\"合肥市\")");
		db.execSQL(insertHead+"(157,155,\"芜湖市\")");
		db.execSQL(insertHead+"(158,155,\"蚌埠市\")");
		db.execSQL(insertHead+"(159,155,\"淮南市\")");
		db.execSQL(insertHead+"(160,155,\"马鞍山市\")");
		db.execSQL(insertHead+"(161,155,\"淮北市\")");
		db.execSQL(insertHead+"(162,155,\"铜陵市\")");
		db.execSQL(insertHead+"(163,155,\"安庆市\")");
		db.execSQL(insertHead+"(164,155,\"黄山市\")");
		db.execSQL(insertHead+"(165,155,\"滁州市\")");
		db.execSQL(insertHead+"(166,155,\"阜阳市\")");
		db.execSQL(insertHead+"(167,155,\"宿州市\")");
		db.execSQL(insertHead+"(168,155,\"六安市\")");
		db.execSQL(insertHead+"(169,155,\"亳州市\")");
		db.execSQL(insertHead+"(170,155,\"池州市\")");
		db.execSQL(insertHead+"(171,155,\"宣城市\")");
		
		db.execSQL(insertHead+"(172,0,\"福建省\")");//172
		db.execSQL(insertHead+"(173,172,\"福州市\")");
		db.execSQL(insertHead+"(174,172,\"厦门市\")");
		db.execSQL(insertHead+"(175,172,\"莆田市\")");
		db.execSQL(insertHead+"(176,172,\"三明市\")");
		db.execSQL(insertHead+"(177,172,\"泉州市\")");
		db.execSQL(insertHead+"(178,172,\"漳州市\")");
		db.execSQL(insertHead+"(179,172,\"南平市\")");
		db.execSQL(insertHead+"(180,172,\"龙岩市\")");
		db.execSQL(insertHead+"(181,172,\"宁德市\")");
		
		db.execSQL(insertHead+"(182,0,\"江西省\")");//182
		db.execSQL(insertHead+"(183,182,\"南昌市\")");
		db.execSQL(insertHead+"(184,182,\"景德镇市\")");
		db.execSQL(insertHead+"(185,182,\"萍乡市\")");
		db.execSQL(insertHead+"(186,182,\"九江市\")");
		db.execSQL(insertHead+"(187,182,\"新余市\")");
		db.execSQL(insertHead+"(188,182,\"鹰潭市\")");
		// The same name is inserted again at cid 302 under a different tid, so a name alone does
		// not identify a row. Callers must carry the cid, and getCityAllNameById prefixes the
		// parent's name, which tells such rows apart.
		db.execSQL(insertHead+"(189,182,\"赣州市\")");
		db.execSQL(insertHead+"(190,182,\"吉安市\")");
		db.execSQL(insertHead+"(191,182,\"宜春市\")");
		db.execSQL(insertHead+"(192,182,\"抚州市\")");
		db.execSQL(insertHead+"(193,182,\"上饶市\")");
		
		db.execSQL(insertHead+"(194,0,\"山东省\")");//194
		db.execSQL(insertHead+"(195,194,\"济南市\")");
		db.execSQL(insertHead+"(196,194,\"青岛市\")");
		db.execSQL(insertHead+"(197,194,\"淄博市\")");
		db.execSQL(insertHead+"(198,194,\"枣庄市\")");
		db.execSQL(insertHead+"(199,194,\"东营市\")");
		db.execSQL(insertHead+"(200,194,\"烟台市\")");
		db.execSQL(insertHead+"(201,194,\"潍坊市\")");
		db.execSQL(insertHead+"(202,194,\"济宁市\")");
		db.execSQL(insertHead+"(203,194,\"泰安市\")");
		db.execSQL(insertHead+"(204,194,\"威海市\")");
		db.execSQL(insertHead+"(205,194,\"日照市\")");
		db.execSQL(insertHead+"(206,194,\"莱芜市\")");
		db.execSQL(insertHead+"(207,194,\"临沂市\")");
		db.execSQL(insertHead+"(208,194,\"德州市\")");
		db.execSQL(insertHead+"(209,194,\"聊城市\")");
		db.execSQL(insertHead+"(210,194,\"滨州市\")");
		db.execSQL(insertHead+"(211,194,\"菏泽市\")");
		
		db.execSQL(insertHead+"(212,0,\"河南省\")");//212
		db.execSQL(insertHead+"(213,212,\"郑州市\")");
		db.execSQL(insertHead+"(214,212,\"开封市\")");
		db.execSQL(insertHead+"(215,212,\"洛阳市\")");
		db.execSQL(insertHead+"(216,212,\"平顶山市\")");
		db.execSQL(insertHead+"(217,212,\"安阳市\")");
		db.execSQL(insertHead+"(218,212,\"鹤壁市\")");
		db.execSQL(insertHead+"(219,212,\"新乡市\")");
		db.execSQL(insertHead+"(220,212,\"焦作市\")");
		db.execSQL(insertHead+"(221,212,\"濮阳市\")");
		db.execSQL(insertHead+"(222,212,\"许昌市\")");
		db.execSQL(insertHead+"(223,212,\"漯河市\")");
		db.execSQL(insertHead+"(224,212,\"三门峡市\")");
		db.execSQL(insertHead+"(225,212,\"南阳市\")");
		db.execSQL(insertHead+"(226,212,\"商丘市\")");
		db.execSQL(insertHead+"(227,212,\"信阳市\")");
		db.execSQL(insertHead+"(228,212,\"周口市\")");
		db.execSQL(insertHead+"(229,212,\"驻马店市\")");
		db.execSQL(insertHead+"(230,212,\"济源市\")");
		
		db.execSQL(insertHead+"(231,0,\"湖北省\")");//231
		db.execSQL(insertHead+"(232,231,\"武汉市\")");
		db.execSQL(insertHead+"(233,231,\"黄石市\")");
		db.execSQL(insertHead+"(234,231,\"十堰市\")");
		db.execSQL(insertHead+"(235,231,\"宜昌市\")");
		db.execSQL(insertHead+"(236,231,\"襄阳市\")");
		db.execSQL(insertHead+"(237,231,\"鄂州市\")");
		db.execSQL(insertHead+"(238,231,\"荆门市\")");
		db.execSQL(insertHead+"(239,231,\"孝感市\")");
		db.execSQL(insertHead+"(240,231,\"荆州市\")");
		db.execSQL(insertHead+"(241,231,\"黄冈市\")");
		db.execSQL(insertHead+"(242,231,\"咸宁市\")");
		db.execSQL(insertHead+"(243,231,\"随州市\")");
		// This group has the most children, cids 304 through 341, so selectCity("303") returns 38
		// rows. That is the longest list either select method produces.
		db.execSQL(insertHead+"(244,231,\"恩施土家族苗族自治州\")");
		db.execSQL(insertHead+"(245,231,\"省直辖县级行政区划\")");
		
		db.execSQL(insertHead+"(246,0,\"湖南省\")");
		db.execSQL(insertHead+"(247,246,\"长沙市\")");
		db.execSQL(insertHead+"(248,246,\"株洲市\")");
		db.execSQL(insertHead+"(249,246,\"湘潭市\")");
		db.execSQL(insertHead+"(250,246,\"衡阳市\")");
		db.execSQL(insertHead+"(251,246,\"邵阳市\")");
		db.execSQL(insertHead+"(252,246,\"岳阳市\")");
		db.execSQL(insertHead+"(253,246,\"常德市\")");
		db.execSQL(insertHead+"(254,246,\"张家界市\")");
		db.execSQL(insertHead+"(255,246,\"益阳市\")");
		db.execSQL(insertHead+"(256,246,\"郴州市\")");
		db.execSQL(insertHead+"(257,246,\"永州市\")");
		db.execSQL(insertHead+"(258,246,\"怀化市\")");
		db.execSQL(insertHead+"(259,246,\"娄底市\")");
		db.execSQL(insertHead+"(260,246,\"湘西土家族苗族自治州\")");
		
		db.execSQL(insertHead+"(261,0,\"广东省\")");
		db.execSQL(insertHead+"(262,261,\"广州市\")");
		db.execSQL(insertHead+"(263,261,\"韶关市\")");
		db.execSQL(insertHead+"(264,261,\"深圳市\")");
		db.execSQL(insertHead+"(265,261,\"珠海市\")");
		db.execSQL(insertHead+"(266,261,\"汕头市\")");
		db.execSQL(insertHead+"(267,261,\"佛山市\")");
		db.execSQL(insertHead+"(268,261,\"江门市\")");
		db.execSQL(insertHead+"(269,261,\"湛江市\")");
		db.execSQL(insertHead+"(270,261,\"茂名市\")");
		db.execSQL(insertHead+"(271,261,\"肇庆市\")");
		db.execSQL(insertHead+"(272,261,\"惠州市\")");
		db.execSQL(insertHead+"(273,261,\"梅州市\")");
		db.execSQL(insertHead+"(274,261,\"汕尾市\")");
		db.execSQL(insertHead+"(275,261,\"河源市\")");
		db.execSQL(insertHead+"(276,261,\"阳江市\")");
		db.execSQL(insertHead+"(277,261,\"清远市\")");
		db.execSQL(insertHead+"(278,261,\"东莞市\")");
		db.execSQL(insertHead+"(279,261,\"中山市\")");
		db.execSQL(insertHead+"(280,261,\"潮州市\")");
		db.execSQL(insertHead+"(281,261,\"揭阳市\")");
		db.execSQL(insertHead+"(282,261,\"云浮市\")");
		
		db.execSQL(insertHead+"(283,0,\"广西壮族自治区\")");
		db.execSQL(insertHead+"(284,283,\"南宁市\")");
		db.execSQL(insertHead+"(285,283,\"柳州市\")");
		db.execSQL(insertHead+"(286,283,\"桂林市\")");
		db.execSQL(insertHead+"(287,283,\"梧州市\")");
		db.execSQL(insertHead+"(288,283,\"北海市\")");
		db.execSQL(insertHead+"(289,283,\"防城港市\")");
		db.execSQL(insertHead+"(290,283,\"钦州市\")");
		db.execSQL(insertHead+"(291,283,\"贵港市\")");
		db.execSQL(insertHead+"(292,283,\"玉林市\")");
		db.execSQL(insertHead+"(293,283,\"百色市\")");
		db.execSQL(insertHead+"(294,283,\"贺州市\")");
		db.execSQL(insertHead+"(295,283,\"河池市\")");
		db.execSQL(insertHead+"(296,283,\"来宾市\")");
		db.execSQL(insertHead+"(297,283,\"崇左市\")");
		
		db.execSQL(insertHead+"(298,0,\"海南省\")");
		db.execSQL(insertHead+"(299,298,\"海口市\")");
		db.execSQL(insertHead+"(300,298,\"三亚市\")");
		db.execSQL(insertHead+"(301,298,\"三沙市\")");
		db.execSQL(insertHead+"(302,298,\"省直辖县级行政区划\")");
		
		db.execSQL(insertHead+"(303,0,\"重庆市\")");
		db.execSQL(insertHead+"(304,303,\"万州区\")");
		db.execSQL(insertHead+"(305,303,\"涪陵区\")");
		db.execSQL(insertHead+"(306,303,\"渝中区\")");
		db.execSQL(insertHead+"(307,303,\"大渡口区\")");
		db.execSQL(insertHead+"(308,303,\"江北区\")");
		db.execSQL(insertHead+"(309,303,\"沙坪坝区\")");
		db.execSQL(insertHead+"(310,303,\"九龙坡区\")");
		db.execSQL(insertHead+"(311,303,\"南岸区\")");
		db.execSQL(insertHead+"(312,303,\"北碚区\")");
		db.execSQL(insertHead+"(313,303,\"綦江区\")");
		db.execSQL(insertHead+"(314,303,\"大足区\")");
		db.execSQL(insertHead+"(315,303,\"渝北区\")");
		db.execSQL(insertHead+"(316,303,\"巴南区\")");
		db.execSQL(insertHead+"(317,303,\"黔江区\")");
		db.execSQL(insertHead+"(318,303,\"长寿区\")");
		db.execSQL(insertHead+"(319,303,\"江津区\")");
		db.execSQL(insertHead+"(320,303,\"合川区\")");
		db.execSQL(insertHead+"(321,303,\"永川区\")");
		db.execSQL(insertHead+"(322,303,\"南川区\")");
		db.execSQL(insertHead+"(323,303,\"潼南县\")");
		db.execSQL(insertHead+"(324,303,\"铜梁县\")");
		db.execSQL(insertHead+"(325,303,\"荣昌县\")");
		db.execSQL(insertHead+"(326,303,\"璧山县\")");
		db.execSQL(insertHead+"(327,303,\"梁平县\")");
		db.execSQL(insertHead+"(328,303,\"城口县\")");
		db.execSQL(insertHead+"(329,303,\"丰都县\")");
		db.execSQL(insertHead+"(330,303,\"垫江县\")");
		db.execSQL(insertHead+"(331,303,\"武隆县\")");
		db.execSQL(insertHead+"(332,303,\"忠县\")");
		db.execSQL(insertHead+"(333,303,\"开县\")");
		db.execSQL(insertHead+"(334,303,\"云阳县\")");
		db.execSQL(insertHead+"(335,303,\"奉节县\")");
		db.execSQL(insertHead+"(336,303,\"巫山县\")");
		db.execSQL(insertHead+"(337,303,\"巫溪县\")");
		db.execSQL(insertHead+"(338,303,\"石柱土家族自治县\")");
		db.execSQL(insertHead+"(339,303,\"秀山土家族苗族自治县\")");
		db.execSQL(insertHead+"(340,303,\"酉阳土家族苗族自治县\")");
		db.execSQL(insertHead+"(341,303,\"彭水苗族土家族自治县\")");
		
		
		db.execSQL(insertHead+"(342,0,\"四川省\")");
		db.execSQL(insertHead+"(343,342,\"成都市\")");
		db.execSQL(insertHead+"(344,342,\"自贡市\")");
		db.execSQL(insertHead+"(345,342,\"攀枝花市\")");
		db.execSQL(insertHead+"(346,342,\"泸州市\")");
		db.execSQL(insertHead+"(347,342,\"德阳市\")");
		db.execSQL(insertHead+"(348,342,\"绵阳市\")");
		db.execSQL(insertHead+"(349,342,\"广元市\")");
		db.execSQL(insertHead+"(350,342,\"遂宁市\")");
		db.execSQL(insertHead+"(351,342,\"内江市\")");
		db.execSQL(insertHead+"(352,342,\"乐山市\")");
		db.execSQL(insertHead+"(353,342,\"南充市\")");
		db.execSQL(insertHead+"(354,342,\"眉山市\")");
		db.execSQL(insertHead+"(355,342,\"宜宾市\")");
		db.execSQL(insertHead+"(356,342,\"广安市\")");
		db.execSQL(insertHead+"(357,342,\"达州市\")");
		db.execSQL(insertHead+"(358,342,\"雅安市\")");
		db.execSQL(insertHead+"(359,342,\"巴中市\")");
		db.execSQL(insertHead+"(360,342,\"资阳市\")");
		db.execSQL(insertHead+"(361,342,\"阿坝藏族羌族自治州\")");
		db.execSQL(insertHead+"(362,342,\"甘孜藏族自治州\")");
		db.execSQL(insertHead+"(363,342,\"凉山彝族自治州\")");
		
		db.execSQL(insertHead+"(364,0,\"贵州省\")");
		db.execSQL(insertHead+"(365,364,\"贵阳市\")");
		db.execSQL(insertHead+"(366,364,\"六盘水市\")");
		db.execSQL(insertHead+"(367,364,\"遵义市\")");
		db.execSQL(insertHead+"(368,364,\"安顺市\")");
		db.execSQL(insertHead+"(369,364,\"毕节市\")");
		db.execSQL(insertHead+"(370,364,\"铜仁市\")");
		db.execSQL(insertHead+"(371,364,\"黔西南布依族苗族自治州\")");
		db.execSQL(insertHead+"(372,364,\"黔东南苗族侗族自治州\")");
		db.execSQL(insertHead+"(373,364,\"黔南布依族苗族自治州\")");
		
		db.execSQL(insertHead+"(374,0,\"云南省\")");
		db.execSQL(insertHead+"(375,374,\"昆明市\")");
		db.execSQL(insertHead+"(376,374,\"曲靖市\")");
		db.execSQL(insertHead+"(377,374,\"玉溪市\")");
		db.execSQL(insertHead+"(378,374,\"保山市\")");
		db.execSQL(insertHead+"(379,374,\"昭通市\")");
		db.execSQL(insertHead+"(380,374,\"丽江市\")");
		db.execSQL(insertHead+"(381,374,\"普洱市\")");
		db.execSQL(insertHead+"(382,374,\"临沧市\")");
		db.execSQL(insertHead+"(383,374,\"楚雄彝族自治州\")");
		db.execSQL(insertHead+"(384,374,\"红河哈尼族彝族自治州\")");
		db.execSQL(insertHead+"(385,374,\"文山壮族苗族自治州\")");
		db.execSQL(insertHead+"(386,374,\"西双版纳傣族自治州\")");
		db.execSQL(insertHead+"(387,374,\"大理白族自治州\")");
		// The last two top-level groups have 3 and 7 children. With them the table holds 467 rows,
		// and 467 is the highest cid, so a new row needs 468 or above to keep cids distinct.
		db.execSQL(insertHead+"(388,374,\"德宏傣族景颇族自治州\")");
		db.execSQL(insertHead+"(389,374,\"怒江傈僳族自治州\")");
		db.execSQL(insertHead+"(390,374,\"迪庆藏族自治州\")");
		
		db.execSQL(insertHead+"(391,0,\"西藏自治区\")");
		db.execSQL(insertHead+"(392,391,\"拉萨市\")");
		db.execSQL(insertHead+"(393,391,\"昌都地区\")");
		db.execSQL(insertHead+"(394,391,\"山南地区\")");
		db.execSQL(insertHead+"(395,391,\"日喀则地区\")");
		db.execSQL(insertHead+"(396,391,\"那曲地区\")");
		db.execSQL(insertHead+"(397,391,\"阿里地区\")");
		db.execSQL(insertHead+"(398,391,\"林芝地区\")");
		
		db.execSQL(insertHead+"(399,0,\"陕西省\")");
		db.execSQL(insertHead+"(400,399,\"西安市\")");
		db.execSQL(insertHead+"(401,399,\"铜川市\")");
		db.execSQL(insertHead+"(402,399,\"宝鸡市\")");
		db.execSQL(insertHead+"(403,399,\"咸阳市\")");
		db.execSQL(insertHead+"(404,399,\"渭南市\")");
		db.execSQL(insertHead+"(405,399,\"延安市\")");
		db.execSQL(insertHead+"(406,399,\"汉中市\")");
		db.execSQL(insertHead+"(407,399,\"榆林市\")");
		db.execSQL(insertHead+"(408,399,\"安康市\")");
		db.execSQL(insertHead+"(409,399,\"商洛市\")");
		
		
		db.execSQL(insertHead+"(410,0,\"甘肃省\")");
		db.execSQL(insertHead+"(411,410,\"兰州市\")");
		db.execSQL(insertHead+"(412,410,\"嘉峪关市\")");
		db.execSQL(insertHead+"(413,410,\"金昌市\")");
		db.execSQL(insertHead+"(414,410,\"白银市\")");
		db.execSQL(insertHead+"(415,410,\"天水市\")");
		db.execSQL(insertHead+"(416,410,\"武威市\")");
		db.execSQL(insertHead+"(417,410,\"张掖市\")");
		db.execSQL(insertHead+"(418,410,\"平凉市\")");
		db.execSQL(insertHead+"(419,410,\"酒泉市\")");
		db.execSQL(insertHead+"(420,410,\"庆阳市\")");
		db.execSQL(insertHead+"(421,410,\"定西市\")");
		db.execSQL(insertHead+"(422,410,\"陇南市\")");
		db.execSQL(insertHead+"(423,410,\"临夏回族自治州\")");
		db.execSQL(insertHead+"(424,410,\"甘南藏族自治州\")");
		
		db.execSQL(insertHead+"(425,0,\"青海省\")");
		db.execSQL(insertHead+"(426,425,\"西宁市\")");
		db.execSQL(insertHead+"(427,425,\"海东地区\")");
		db.execSQL(insertHead+"(428,425,\"海北藏族自治州\")");
		db.execSQL(insertHead+"(429,425,\"黄南藏族自治州\")");
		db.execSQL(insertHead+"(430,425,\"海南藏族自治州\")");
		db.execSQL(insertHead+"(431,425,\"果洛藏族自治州\")");
		db.execSQL(insertHead+"(432,425,\"玉树藏族自治州\")");
		db.execSQL(insertHead+"(433,425,\"海西蒙古族藏族自治州\")");
		
		db.execSQL(insertHead+"(434,0,\"宁夏回族自治区\")");
		db.execSQL(insertHead+"(435,434,\"银川市\")");
		db.execSQL(insertHead+"(436,434,\"石嘴山市\")");
		db.execSQL(insertHead+"(437,434,\"吴忠市\")");
		db.execSQL(insertHead+"(438,434,\"固原市\")");
		db.execSQL(insertHead+"(439,434,\"中卫市\")");
		
		db.execSQL(insertHead+"(440,0,\"新疆维吾尔自治区\")");
		db.execSQL(insertHead+"(441,440,\"乌鲁木齐市\")");
		db.execSQL(insertHead+"(442,440,\"克拉玛依市\")");
		db.execSQL(insertHead+"(443,440,\"吐鲁番地区\")");
		db.execSQL(insertHead+"(444,440,\"哈密地区\")");
		db.execSQL(insertHead+"(445,440,\"昌吉回族自治州\")");
		db.execSQL(insertHead+"(446,440,\"博尔塔拉蒙古自治州\")");
		db.execSQL(insertHead+"(447,440,\"巴音郭楞蒙古自治州\")");
		db.execSQL(insertHead+"(448,440,\"阿克苏地区\")");
		db.execSQL(insertHead+"(449,440,\"克孜勒苏柯尔克孜自治州\")");
		db.execSQL(insertHead+"(450,440,\"喀什地区\")");
		db.execSQL(insertHead+"(451,440,\"和田地区\")");
		db.execSQL(insertHead+"(452,440,\"伊犁哈萨克自治州\")");
		db.execSQL(insertHead+"(453,440,\"塔城地区\")");
		db.execSQL(insertHead+"(454,440,\"阿勒泰地区\")");
		db.execSQL(insertHead+"(455,440,\"自治区直辖县级行政区划\")");
		
		
		db.execSQL(insertHead+"(456,0,\"香港特别行政区\")");
		db.execSQL(insertHead+"(457,456,\"香港岛\")");
		db.execSQL(insertHead+"(458,456,\"九龙\")");
		db.execSQL(insertHead+"(459,456,\"新界\")");
		
		db.execSQL(insertHead+"(460,0,\"澳门特别行政区\")");
	    db.execSQL(insertHead+"(461,460,\"花地玛堂区\")");
	    db.execSQL(insertHead+"(462,460,\"圣安多尼堂区\")");
	    db.execSQL(insertHead+"(463,460,\"大堂区\")");
	    db.execSQL(insertHead+"(464,460,\"望德堂区\")");
	    db.execSQL(insertHead+"(465,460,\"风顺堂区\")");
	    db.execSQL(insertHead+"(466,460,\"嘉模堂区\")");
	    db.execSQL(insertHead+"(467,460,\"圣方济各堂区\")");
	}

	/**
	 * Empty. With the version fixed at 1 this never runs. If the version is raised while this
	 * stays empty, existing files keep their old table and rows, and rows added to onCreate reach
	 * only newly created files.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	
	/**
	 * Top-level entries are exactly the rows whose tid is 0, which are the 33 provinces,
	 * municipalities, autonomous regions and special administrative regions inserted in onCreate.
	 * The query has no ORDER BY, so it does not fix their order.
	 */
	public ArrayList<ChooseItem> selectProvince(){
		ArrayList<ChooseItem> list = new ArrayList<>();
		// Each call gets a connection through the helper and closes it before returning, so the
		// next call reopens the file and callers have nothing to close.
		SQLiteDatabase db = this.getReadableDatabase();
		// The empty argument array matches the statement, which has no placeholders.
		Cursor cursor = db.rawQuery("select * from city where tid = 0", new String[]{});
		
		String cid,name;
		// On an empty result moveToNext returns false at once, so an empty table yields an empty
		// list rather than null.
		while(cursor.moveToNext()){
			// cid is read as an int and turned into its decimal text, so a ChooseItem carries text
			// such as "18", the same form selectCity expects as its tid argument.
			cid = cursor.getInt(cursor.getColumnIndex("cid"))+"";
			name = cursor.getString(cursor.getColumnIndex("name"));
			list.add(new ChooseItem(cid, name));
			
		}
		// The cursor is closed before the database, so no open cursor outlives its connection.
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Returns the rows whose tid equals the given text, in scan order, since there is no ORDER BY.
	 * Because tid has INTEGER affinity, SQLite converts a numeric string such as "18" to 18 before
	 * comparing, so the cid text from selectProvince matches. "0" returns the top-level rows. A
	 * child cid such as "19" returns an empty list, because nothing sits below the second level,
	 * and non-numeric text matches nothing.
	 */
	public ArrayList<ChooseItem> selectCity(String tid){
		ArrayList<ChooseItem> list = new ArrayList<>();
		SQLiteDatabase db = this.getReadableDatabase();
		// The tid is bound as a parameter, not concatenated into the statement, so any string can
		// be passed without quoting.
		Cursor cursor = db.rawQuery("select * from city where tid = ?", new String[]{tid});
		
		String cid,name;
		while(cursor.moveToNext()){
			cid = cursor.getInt(cursor.getColumnIndex("cid"))+"";
			name = cursor.getString(cursor.getColumnIndex("name"));
			list.add(new ChooseItem(cid, name));
			
		}
		// Closes in the same order as selectProvince, so the returned list holds only strings
		// already read out of the rows.
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Builds "parent child" for a cid by reading that row, then the row whose cid equals its tid,
	 * going one level up only. For cid "2", the row has tid 1, the parent lookup finds cid 1, and
	 * the result is that parent's name, a space, then the row's own name. A top-level cid has tid
	 * 0, which matches no row, so the result is a leading space followed by the name. An unknown
	 * cid returns just " ".
	 */
	public String getCityAllNameById(String cid){
		// These start empty so that a missed lookup adds nothing to the final concatenation and
		// never the text null.
		String name="";
		String pid = "";
		String pname="";
		SQLiteDatabase db = this.getReadableDatabase();
		// limit 1 takes the first matching row. This matters only if duplicate cids are ever
		// inserted, since the column has no unique constraint.
		Cursor cursor = db.rawQuery("select * from city where cid = ? limit 1", new String[]{cid});
		
		if(cursor.moveToNext()){
			name = cursor.getString(cursor.getColumnIndex("name"));
			// tid is read as text, which SQLite converts from the stored integer, so it can be
			// bound straight into the parent query.
			pid = cursor.getString(cursor.getColumnIndex("tid"));
			
			// Reuses the same open connection for the parent lookup, which runs only when the
			// child row exists.
			Cursor parentCursor = db.rawQuery("select * from city where cid = ? limit 1", new String[]{pid});
			if(parentCursor.moveToNext()){
				pname = parentCursor.getString(parentCursor.getColumnIndex("name"));
			}
			// Closed inside the branch, because the parent cursor exists only when the child row
			// was found.
			parentCursor.close();
		}
		cursor.close();
		
		
		// The tree has two levels, so one parent step gives the full path. The space separator is
		// kept even when pname stays empty.
		return pname+" "+name;
	}
}
