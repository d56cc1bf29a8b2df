/*
 * Draws a list of POIs and shows a popup bubble containing an item's snippet text. Clicking the
 * bubble or its button calls, by reflection, the public method of the context named by
 * onclickmethod, passing the item's GeoPoint. onTap records the tapped index, and getLayoutParam
 * uses it to place the bubble above that item by the marker's height.
 */
package thinker.cordova.plugins.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.PoiItem;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.PoiOverlay;

import java.lang.reflect.Method;
import java.util.List;

import thinker.eapp.R;

public class PoiOlay extends  PoiOverlay{
	
	private Context context;
	private LayoutInflater mInflater; 
	private Drawable drawable;
	private String onclickmethod;  //传入留给开发者调用的接口名称
	private int height;  //bubble的高度
	
	private List<PoiItem> poiItem ; 
	/**
	 * Index of the last tapped item; it starts at 0, so showPopupWindow(0) before any tap places
	 * the bubble at the first item.
	 */
	private int number = 0;
	
	public PoiOlay(Context context,Drawable drawable, List<PoiItem> poiItem,String onclickmethod) {
		super(drawable, poiItem);
		this.context = context;
		this.poiItem = poiItem;
		this.mInflater = LayoutInflater.from(context);
		height = drawable.getIntrinsicHeight();
		this.onclickmethod = onclickmethod;
	}
	
	
	@Override
	protected Drawable getPopupBackground() {
		//做bubble切图的时候，需要给出一个背景图片
		drawable = context.getResources().getDrawable(
				R.drawable.tip_pointer_button);
		return drawable;
	}

	@Override
	protected View getPopupView( final PoiItem item) {
		View view =mInflater.inflate(R.layout.popul,null);
		TextView tv =(TextView)view.findViewById(R.id.PoiAddress);
		String str =item.getSnippet();
		// A null or empty snippet shows fixed fallback text.
		if(str==null||str.length() == 0)
			str = "中国";
		tv.setText(str);
		LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.LinearLayoutPopup);
		ImageButton imageButton =(ImageButton)view.findViewById(R.id.ImageButton);
		linearLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try {
					// getMethod finds only public methods, inherited ones included, that take
					// exactly one GeoPoint. Any failure is caught and printed, so the click then
					// does nothing.
					Method method = context.getClass().getMethod(onclickmethod,new Class[]{GeoPoint.class});
					method.invoke(context, new Object[]{item.getPoint()});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		imageButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try {
					Method method = context.getClass().getMethod(onclickmethod,new Class[]{GeoPoint.class});
					method.invoke(context, new Object[]{item.getPoint()});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return view;
	}
	
	
	
	@Override
	public void addToMap(MapView mapview){
		super.addToMap(mapview);
	}

	
	
	@Override
	protected MapView.LayoutParams getLayoutParam(int index) {
		// The position comes from `number`, not `index`. A y offset of -height lifts the bubble
		// above the marker, anchored at bottom centre.
		MapView.LayoutParams para = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,poiItem.get(number).getPoint(),0,-height,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		return para;
	}
	
	
	@Override
	protected Drawable getPopupMarker(PoiItem item) {
		return super.getPopupMarker(item);
	}
	

	@Override
	protected boolean onTap(int index) {
		// 设置被选中的POI
		number = index;
		return super.onTap(index);
	}
}
