package com.st.stm32cube.ide.mcu.productdb.core;

/**
 * Contains the FPU type
 *
 */
public class Fpu {
	private FpuCoreEnum fpuCore;
	

	/**
	 * Default constructor.
	 */
	@SuppressWarnings("unused")
	private Fpu() {
	}

	/**
	 * Constructor.
	 * 
	 * @param fpuCore 
	 * 		FPU type.<br />
	 * 		Set {@link FpuCoreEnum#None} if {@code null}.
	 */
	public Fpu(FpuCoreEnum fpuCore) {
		super();
		
		if (fpuCore == null) {
			this.fpuCore = FpuCoreEnum.None;
		} else {
			this.fpuCore = fpuCore;
		}
	}
	

	/**
	 * Get the FPU type.
	 * 
	 * @return FPU type.
	 */
	public FpuCoreEnum getFpuCore() {
		return this.fpuCore;
	}
	

	
	@Override
    public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.fpuCore == null) ? 0 : this.fpuCore.hashCode());
		return result;
    }
	
	@Override
    public boolean equals(Object obj) {
		if (this == obj) {
		    return true;
		}
		if (obj == null) {
		    return false;
		}
		if (getClass() != obj.getClass()) {
		    return false;
		}
		Fpu other = (Fpu)obj;
		if (this.fpuCore != other.fpuCore) {
		    return false;
		}
		return true;
    }
	
}
