package com.st.microxplorer.plugins.projectmanager.model;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.projectmanager.engine.EngineConstants;
import java.math.BigDecimal;
import java.util.List;

/**
 * Collects the C, assembler and linker define lists and the HAL source file names; the set methods
 * append and never clear, so call the matching clear method first to avoid duplicate entries.
 */
public class ConfigFileManager implements EngineConstants
{

	private List<String> m_sHalSourceFilesNameList ;
	private List<String> m_sCdefinesList;
	private List<String> m_sAdefinesList;
	private List<String> m_sLdefinesList;

	private ProjectSettings m_clProjectSettings;
	private int m_iIdeIndex;

	/**
	 * Set the C defines list, adding the defines derived from the MCU configuration
	 */
	public void setDefines( List<String> sDefinesList)
	{
		// A null list adds nothing, but the defines derived from the MCU configuration are still
		// appended after any caller entries.
		if (sDefinesList != null)
		{
			for (String sDefine : sDefinesList)
			{
				m_sCdefinesList.add(sDefine);
			}
		}
		if (CodeGenerator.isLLUsed())
			m_sCdefinesList.add("USE_FULL_LL_DRIVER");

		// Full assert is only forced when LL is used without HAL.
		if ((m_clProjectSettings.isHalFullAssert()) && CodeGenerator.isLLUsed() && ! CodeGenerator.isHALUsed())
			m_sCdefinesList.add("USE_FULL_ASSERT=1U");

		if (MxSystem.getMxMcu().getFamily().equals("STM32MP1"))
		{
			m_sCdefinesList.add("CORE_CM4");
		}

		// Clock and cache defines from the RCC service are emitted only for LL-only projects; with
		// no RCC service, none are added.
		if (CodeGenerator.isLLUsed() && ! CodeGenerator.isHALUsed())
		{
			Mcu mcu = MxSystem.getMxMcu();
			RCCService rccService = mcu.getRCCService();
			if (rccService != null)
			{
				String hseCurrentValue ="";
				String hse_TimeoutCurrentValue ="";
				String lseCurrentValue ="";
				String lse_TimeoutCurrentValue ="";
				String lsiCurrentValue ="";
				String hsiCurrentValue ="";
				String msiCurrentValue ="";
				String sai1CurrentValue ="";
				String sai2CurrentValue ="";
				String externalClockValue ="";

				String hseval = rccService.getParameterValue("HSE_VALUE", null);
				if (hseval != null)
				{
					// A non-numeric value throws NumberFormatException out of this method, since
					// only the timeout and VDD parses are guarded. The fraction is truncated, so
					// "8000000.0" gives HSE_VALUE=8000000.
					double currentVDoubleValue = Double.parseDouble(hseval);
					hseCurrentValue = new Integer(BigDecimal.valueOf(currentVDoubleValue).intValue()).toString();
					m_sCdefinesList.add("HSE_VALUE=" + hseCurrentValue);
				}
				String hse_TimeoutVal = rccService.getParameterValue("HSE_Timout", null);
				if ( hse_TimeoutVal != null)
				{
					// A timeout that does not parse as a number is passed through unchanged, so a
					// symbolic value still reaches the compiler. Timeouts are converted through
					// long rather than int.
					try
					{
						double currentVDoubleValue = Double.parseDouble(hse_TimeoutVal);
						hse_TimeoutCurrentValue = new Long(BigDecimal.valueOf(currentVDoubleValue).longValue()).toString();
					}catch (NumberFormatException e)
					{
						hse_TimeoutCurrentValue = hse_TimeoutVal;
					}
					m_sCdefinesList.add("HSE_STARTUP_TIMEOUT=" + hse_TimeoutCurrentValue);
				} 
				String lse_TimeoutVal = rccService.getParameterValue("LSE_Timout", null);
				if (lse_TimeoutVal != null)
				{
					try
					{
						double currentVDoubleValue = Double.parseDouble(lse_TimeoutVal);
						lse_TimeoutCurrentValue = new Long(BigDecimal.valueOf(currentVDoubleValue).longValue()).toString();
					}catch (NumberFormatException e)
					{
						lse_TimeoutCurrentValue = lse_TimeoutVal;
					}

					m_sCdefinesList.add("LSE_STARTUP_TIMEOUT=" + lse_TimeoutCurrentValue);
				}
				String lseval = rccService.getParameterValue("LSE_VALUE", null);
				if (lseval != null)
				{
					double currentVDoubleValueLSE = Double.parseDouble(lseval);
					lseCurrentValue =new Integer(BigDecimal.valueOf(currentVDoubleValueLSE).intValue()).toString();
					m_sCdefinesList.add("LSE_VALUE=" + lseCurrentValue);
				}
				String externalClockVal = rccService.getParameterValue("EXTERNAL_CLOCK_VALUE", null);
				if (externalClockVal != null)
				{
					double currentexternalClockValue = Double.parseDouble(externalClockVal);
					externalClockValue = new Integer(BigDecimal.valueOf(currentexternalClockValue).intValue()).toString();
					m_sCdefinesList.add("EXTERNAL_CLOCK_VALUE=" + externalClockValue);
				}
				String msiValue = rccService.getParameterValue("MSI_VALUE", null);
				if (msiValue != null)
				{
					double currentMsiDoubleValue = Double.parseDouble(msiValue);
					msiCurrentValue =new Integer(BigDecimal.valueOf(currentMsiDoubleValue).intValue()).toString();
					m_sCdefinesList.add("MSI_VALUE=" + msiCurrentValue);
				}
				String sai1Value = rccService.getParameterValue("EXTERNALSAI1_CLOCK_VALUE", null);
				if (sai1Value != null)
				{
					double currentSai1DoubleValue = Double.parseDouble(sai1Value);
					sai1CurrentValue =new Integer(BigDecimal.valueOf(currentSai1DoubleValue).intValue()).toString();
					m_sCdefinesList.add("EXTERNALSAI1_CLOCK_VALUE=" + sai1CurrentValue);
				}
				String sai2Value = rccService.getParameterValue("EXTERNALSAI2_CLOCK_VALUE", null);
				if (sai2Value != null)
				{
					double currentSai2DoubleValue = Double.parseDouble(sai2Value);
					sai2CurrentValue =new Integer(BigDecimal.valueOf(currentSai2DoubleValue).intValue()).toString();
					m_sCdefinesList.add("EXTERNALSAI2_CLOCK_VALUE=" + sai2CurrentValue);
				}

				String hsival = rccService.getParameterValue("HSI_VALUE", null);
				if (hsival != null)
				m_sCdefinesList.add("HSI_VALUE=" + (new Integer(BigDecimal.valueOf(Double.parseDouble(hsival)).intValue()).toString()));

				String lsival = rccService.getParameterValue("LSI_VALUE", null);
				if (lsival != null)
				m_sCdefinesList.add("LSI_VALUE=" + (new Integer(BigDecimal.valueOf(Double.parseDouble(lsival)).intValue()).toString()));

				String vddval = rccService.getParameterValue("VDD_VALUE", null);
				if (vddval != null)
				{
					try
					{
						// Volts are converted to millivolts, so "3.0" gives VDD_VALUE=3000. If
						// parsing fails, no VDD define is added at all.
						double currentVDDValue = Double.parseDouble(vddval) * 1000;
						m_sCdefinesList.add("VDD_VALUE="+(new Integer(BigDecimal.valueOf(currentVDDValue).intValue()).toString()));
					}
					catch (NumberFormatException e) {
					}
				}

				//When the RCC service does not provide PREFETCH_ENABLE, fall back to the Cortex M7 / M4 IPs
				String prefetchVal = rccService.getParameterValue("PREFETCH_ENABLE", null);
				String prefetchVal1 = rccService.getParameterValue("PREFETCH_ENABLE", null);
				// A value from the RCC service takes priority over the Cortex IPs.
				if (prefetchVal != null)
				{
					m_sCdefinesList.add("PREFETCH_ENABLE=" + (new Integer(BigDecimal.valueOf(Double.parseDouble(prefetchVal)).intValue()).toString()));
				}
				else
				{
					// IP values are appended as raw strings without numeric conversion. When both
					// Cortex IPs supply a value, each one adds its own entry.
					IP cortex1 = mcu.getIP("CORTEX_M7");
					if (cortex1 != null)
					{
						prefetchVal1 = cortex1.getParameterValue("PREFETCH_ENABLE", null);
						if (prefetchVal1 != null)
						{
							m_sCdefinesList.add("PREFETCH_ENABLE=" + prefetchVal1);
						}
					}
					IP cortex2 = mcu.getIP("CORTEX_M4");
					if (cortex2 != null)
					{
						prefetchVal = cortex2.getParameterValue("PREFETCH_ENABLE", null);
						if (prefetchVal != null)
						{
							m_sCdefinesList.add("PREFETCH_ENABLE=" + prefetchVal);
						}
					}
				}

				String instCahceVal = rccService.getParameterValue("INSTRUCTION_CACHE_ENABLE", null);
				if (instCahceVal != null)
				{
					m_sCdefinesList.add("INSTRUCTION_CACHE_ENABLE="+(new Integer(BigDecimal.valueOf(Double.parseDouble(instCahceVal)).intValue()).toString()));
				}

				String dataCahceVal = rccService.getParameterValue("DATA_CACHE_ENABLE", null);
				if (dataCahceVal != null)
				{
					m_sCdefinesList.add("DATA_CACHE_ENABLE=" +(new Integer(BigDecimal.valueOf(Double.parseDouble(dataCahceVal)).intValue()).toString()));
				}

				//When the RCC service does not provide ART_ACCLERATOR_ENABLE, fall back to the Cortex M7 / M4 IPs
				String artVal = rccService.getParameterValue("ART_ACCLERATOR_ENABLE", null);
				if (artVal != null)
				{
					m_sCdefinesList.add("ART_ACCLERATOR_ENABLE=" + (new Integer(BigDecimal.valueOf(Double.parseDouble(artVal)).intValue()).toString()));
				}
				else
				{
					// Same fallback as prefetch: CORTEX_M7 is checked first, then CORTEX_M4, and
					// each supplies a raw string.
					IP cortex = mcu.getIP("CORTEX_M7");
					if (cortex != null)
					{
						artVal = cortex.getParameterValue("ART_ACCLERATOR_ENABLE", null);
						if (artVal != null)
						{
							m_sCdefinesList.add("ART_ACCLERATOR_ENABLE=" + artVal);
						}
					}
					IP cortex1= mcu.getIP("CORTEX_M4");
					if (cortex1 != null)
					{
						artVal = cortex1.getParameterValue("ART_ACCLERATOR_ENABLE", null);
						if (artVal != null)
						{
							m_sCdefinesList.add("ART_ACCLERATOR_ENABLE=" + artVal);
						}
					}
				}
			}

		}

		if (isMbedTLSUsed() )
		{
			// The quoting of the config file name depends on m_iIdeIndex, so each index receives a
			// differently escaped form. Any other index gets the plain double-quoted form.
			if (m_iIdeIndex == 2)
			{
				m_sCdefinesList.add("MBEDTLS_CONFIG_FILE=<mbedtls_config.h>");
			}
			else if(m_iIdeIndex == 6)
			{
				m_sCdefinesList.add("MBEDTLS_CONFIG_FILE='\"mbedtls_config.h\"'");
			}
			else if(m_iIdeIndex == 7)
			{
				m_sCdefinesList.add("MBEDTLS_CONFIG_FILE=\\\"mbedtls_config.h\\\"");
			}
			else
			{
				m_sCdefinesList.add("MBEDTLS_CONFIG_FILE=\"mbedtls_config.h\"");
			}
		}
		MxSystem.getMxMcu().getFamily();

	}


	/**
	 * Appends to the assembler defines. A null list is ignored.
	 */
	public void setADefines( List<String> sDefinesList)
	{
		if (sDefinesList != null)
		{
			for (String sDefine : sDefinesList)
			{
				m_sAdefinesList.add(sDefine);
			}
		}
	}

	/**
	 * Appends to the linker defines. A null list is ignored.
	 */
	public void setLDefines( List<String> sDefinesList)
	{
		if (sDefinesList != null)
		{
			for (String sDefine : sDefinesList)
			{
				m_sLdefinesList.add(sDefine);
			}
		}
	}


	public void clearM_sHalSourceFilesNameList()
	{
		m_sHalSourceFilesNameList.clear();
	}

	public void clearCDefines()
	{
		m_sCdefinesList.clear();
	}

	public void clearADefines()
	{
		m_sAdefinesList.clear();
	}

	public void clearLDefines()
	{
		m_sLdefinesList.clear();
	}
}
