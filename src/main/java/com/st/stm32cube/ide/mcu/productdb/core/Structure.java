package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Set;

public class Structure {
	/**
	 * the String 'name', the XML element representing the product family
	 */
	String name;
	/**
	 * the String 'id', the XML element representing an identifier for the product
	 * family
	 */
	String id;

	/**
	 * the String 'target', the XML element representing the target device
	 */
	String target;

	/**
	 * the contexts of this structure
	 */
	Set<Context> Contexts;

	public Structure(String name, String id) {
		 this.name = name;
		 this.id = id;
	}

	public Structure(String name, String id, String target) {
		 this(name, id);
		 this.target = target;
	}

	public void setContexts(Set<Context> contexts) {
		Contexts = contexts;
	}

	public String getTarget() {
		return target;
	}

	public Set<Context> getContexts() {
		return Contexts;
	}

	public String getName() {
		return this.name;
	}

	public String getId() {
		return this.id;
	}

	public class Context {
		/**
		 * the cpu associated with the context
		 */
		String cpu;

		boolean isDefault;

		boolean isSecure;
		
		boolean isDTS;

		boolean isDisabled;

		String core;

		String value;

		int num;

		String label;

		String folderName;

		public Context(boolean isDefault, boolean isDTS, boolean isDisabled, boolean isSecure, String cpu, String core,
				String value, int num, String label, String folderName) {

			this.isDefault = isDefault;
			this.isDTS = isDTS;
			this.isDisabled = isDisabled;
			this.isSecure = isSecure;
			this.cpu = cpu;
			this.core = core;
			this.value = value;
			 this.num = num;
			 this.label = label;
			this.folderName = folderName;
		}
		
		public boolean isDefault() {
			return this.isDefault;
		}
		
		public boolean isDTS() {
			return this.isDTS;
		}

		public boolean isDisabled() {
			return this.isDisabled;
		}

		public String getCpu() {
			return this.cpu;
		}

		public String getCore() {
			return this.core;
		}

		public String getValue() {
			return this.value;
		}

		public boolean isSecure() {
			return this.isSecure;
		}

		public int getNum() {
			return this.num;
		}

		public void setNum(int num) {
            this.num = num;
        }

		public String getLabel() {
            return this.label;
        }

		public void setLabel(String label) {
            this.label = label;
        }

		public String getProjectName() {
			return this.folderName;
		}

	}
}
