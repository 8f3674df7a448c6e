/*
 * Sends scale item data to an electronic scale through MTScaleAPIUtils and turns the outcome into
 * a success flag for the parent factory.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.ElectronicScale;
import com.hd.supermarket.model.dto.ElectronicScaleDataDto;
import com.hd.supermarket.util.MTScaleAPIUtils;
import com.hd.supermarket.util.Utils;

import java.util.List;

import org.springframework.stereotype.Service;

@Service(value = "mettlerToledoScaleDataFactory")
class MettlerToledoScaleDataFactory extends AbstractElectronicScaleDataFactory {

	private boolean writeIpAddress(List<String> ipAddress) {

		return true;
	}

	private void writeData(List<ElectronicScaleDataDto> datas) throws Exception {
	}

	@Override
	protected boolean doDownloadData(ElectronicScale electronicScale, List<ElectronicScaleDataDto> electronicScaleDatas) {
		// Update mode is off only when the setting is exactly false. The empty default or FALSE
		// leaves it on, because equals is case-sensitive.
		String update = ConfigProperties.getString("MTScaleUpdate", "");
		boolean isUpdate = !update.equals("false");
		try {
			String result = MTScaleAPIUtils.executeData(electronicScale, electronicScaleDatas, isUpdate);
			// A non-empty result string counts as failure, so only an empty result is reported as
			// success.
			if (Utils.isNotEmpty(result)) {
				return false;
			}
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
}
