/*
 * Builds an identifier for the mmcblk0 block device by scanning sysfs under /sys/bus/mmc/devices.
 * It joins the first lines of the controller's serial and name files with "@" and caches the
 * result. An empty string is cached when nothing matches.
 */
package com.gs.android.base.utils;

import com.gs.android.dc.utils.SystemReader;

import java.io.File;

public class MmcId {
	
	static String sId = null;
	
	public static String getMyMmmcId(){
		
		synchronized(MmcId.class){
			
			if(sId != null)
				return sId;
			
			File controllerRoot = new File("/sys/bus/mmc/devices");
			
			if(!controllerRoot.exists()){
				sId = "";
				return sId;
			}
			
			File[] controllers = controllerRoot.listFiles();
			if(controllers == null || controllers.length == 0){
				sId = "";
				return sId;
			}
			
			for(File c : controllers){
				
				File blockRoot = new File(c, "block");
				
				File[] blockDevices = blockRoot.listFiles();
				if(blockDevices == null || blockDevices.length == 0)
					continue;
				
				for(File d : blockDevices){
					
					if(!d.getName().equals("mmcblk0"))
						continue;
					
					StringBuffer result = new StringBuffer();
					
					result.append(SystemReader.readFirstLine(new File(c, "serial")));
					result.append("@");
					result.append(SystemReader.readFirstLine(new File(c, "name")));
					
					sId = result.toString();
					
					// For example, serial 0x1a2b and name XYZ give "1a2b@XYZ". Only the serial,
					// which comes first, can lose a 0x prefix.
					if(sId.startsWith("0x")){
						sId = sId.substring(2);
					}
					
					return sId;
				}
			}
			
			sId = "";
			return sId;
		}	
	}

}
