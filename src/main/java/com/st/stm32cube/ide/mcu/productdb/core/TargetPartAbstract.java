/*
 * Implements a node of the product-database tree of target parts, where each part knows its parent
 * and can find its children. The parent is either given at construction or looked up lazily by
 * case-insensitive name among the parts returned by MCUProductDbResources, then cached. Package
 * and marketing status fall back to the nearest ancestor that defines one. C defines and
 * peripherals are merged from this part and every ancestor. Debug interfaces come from this part,
 * else the parent, else every enum value. Equality, hashing and ordering depend only on the name,
 * compared ignoring case.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import com.st.stm32cube.common.ecosystemintegration.core.MarketingStatusEnum;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The TargetPartAbstract provide a basic implementation of the ITargetPart interface.
 */
public abstract class TargetPartAbstract implements ITargetPart {

	/**
	 * Null until it is passed in or resolved by getParent, which stores the first match here so
	 * later calls skip the lookup.
	 */
	private ITargetPart parent;
	private String parentName;
	/**
	 * Child cache filled by the first getChildren call and never rebuilt, so parts added to the
	 * resources afterwards are not picked up.
	 */
	private Set<ITargetPart> children;
	private String name;
	private MarketingStatusEnum marketingStatus;
	private Set<String> cDefineSet;

	private Set<DebugInterfaceEnum> debugInterfaceSet;

	// ------ Package ------ //
	String _package;
	
	// CPN 
	String cpn;

	// ------ Peripheral ------ //
	private Set<Peripheral> peripheralSet;

	/**
	 * The default constructor is private in order to force the use of the
	 * constructor with parameters.
	 */
	@SuppressWarnings("unused")
	private TargetPartAbstract() {
	}

	/**
	 * Constructor.
	 */
	protected TargetPartAbstract(String name, String parentName) {
		// The three sets start empty so the add methods and getters never meet a null set.
		this.name = name;
		this.parentName = parentName;
		this.cDefineSet = new HashSet<>();
		this.debugInterfaceSet = new HashSet<>();
		this.peripheralSet = new HashSet<>();
	}

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            the name
	 * @param parent
	 *            the parent
	 */
	public TargetPartAbstract(String name, ITargetPart parent) {
		// The parent must be non-null here, since its name is read before it is stored.
		this(name, parent.getName());
		this.parent = parent;
	}

	/**
	 * get the package
	 */
	@Override
	public String get_package() {

			// Each ancestor's get_package applies the same rule, so the nearest ancestor with a
			// package wins.
			if (this._package != null) {
				// Return the package name defined in the target
				return this._package;
			} else if (this.getParent() != null && this.getParent().get_package() != null) {
				// Return the package of the parent
				return this.getParent().get_package();
			} else {
				// Reached only when neither this part nor any ancestor has a package, so the
				// result is null.
				return this._package;
			}
	}

	@Override
	public void set_package(String _package) {
		this._package = _package;
	}

	/**
	 * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetPart#getName()
	 */
	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetPart#getMarketingStatus()
	 */
	@Override
	public MarketingStatusEnum getMarketingStatus() {
		// For example, with no own status and a parent holding one, the parent's status is
		// returned, otherwise the enum default.
		if (marketingStatus != null) {
			return marketingStatus;
		} else if (getParent() != null && getParent().getMarketingStatus() != null) {
			return getParent().getMarketingStatus();
		}
		return MarketingStatusEnum.getDefault();
	}

	/**
	 * Sets the marketing status.
	 *
	 * @param marketingStatus
	 *             the new marketing status
	 */
	@Override
	public void setMarketingStatus(MarketingStatusEnum marketingStatus) {
		this.marketingStatus = marketingStatus;
	}

	/**
	 * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetPart#getCDefines()
	 */
	@Override
	public Collection<String> getCDefines() {
		// A new set is built on every call, so callers can change the result without touching this
		// part; duplicates across levels collapse into one entry.
		Set<String> defineSet = new HashSet<>();
		defineSet.addAll(cDefineSet);
		if (getParent() != null) {
			defineSet.addAll(getParent().getCDefines());
		}
		return defineSet;
	}

	/**
	 * @see com.st.stm32cube.ide.mcu.productdb.core.TargetPartAbstract#addCDefines(java.lang.String)
	 */
	@Override
	public void addCDefines(String define) {
		cDefineSet.add(define);
	}
	
	/**
	 * @see com.st.stm32cube.ide.mcu.productdb.core.TargetPartAbstract#addCDefines(java.util.Collection)
	 */
	@Override
	public void addCDefines(Collection<String> defines) {
		cDefineSet.addAll(defines);
	}

	/**
	 * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetPart#getDebugInterfaces()
	 */
	@Override
	public Collection<DebugInterfaceEnum> getDebugInterfaces() {
		// Own interfaces are returned as the live internal set, while the fallback below is a
		// fresh set each time.
		if (!debugInterfaceSet.isEmpty()) {
			return debugInterfaceSet;
		}
		if (getParent() != null && !getParent().getDebugInterfaces().isEmpty()) {
			return getParent().getDebugInterfaces();
		}
		// Anonymous HashSet whose initializer block adds all DebugInterfaceEnum values, used when
		// no part in the chain lists any.
		return new HashSet<DebugInterfaceEnum>() {
			{
				addAll(Arrays.asList(DebugInterfaceEnum.values()));
			}
		};
	}

	/**
	 * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetPart#getDebugInterface()
	 */
	@Override
	public DebugInterfaceEnum getDebugInterface() {
		// With exactly one interface it is returned directly. With several, for example the full
		// fallback set, the first one marked default in iteration order is returned, or null if
		// none is.
		if (getDebugInterfaces().size() == 1) {
			return getDebugInterfaces().iterator().next();
		}
		for (DebugInterfaceEnum df : getDebugInterfaces()) {
			if (df.isDefault()) {
				return df;
			}
		}
		return null;
	}

	/**
	 * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetPart#addDebugInterfaces(com.st.stm32cube.ide.mcu.productdb.core.DebugInterfaceEnum)
	 */
	@Override
	public void addDebugInterfaces(DebugInterfaceEnum debufInterface) {
		debugInterfaceSet.add(debufInterface);
	}

	/**
	 * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetPart#addDebugInterfaces(java.util.Collection)
	 */
	@Override
	public void addDebugInterfaces(Collection<DebugInterfaceEnum> debufInterfaces) {
		debugInterfaceSet.addAll(debufInterfaces);
	}

	/**
	 * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetPart#getParent()
	 */
	@Override
	public ITargetPart getParent() {
		// A cached or constructor-given parent wins over the name lookup.
		if (parent != null) {
			return parent;
		}
		if (parentName != null) {
			// Linear scan in which the first name matching ignoring case wins; if none matches,
			// null is returned and the scan repeats on every later call.
			for (ITargetPart target : MCUProductDbResources.getInstance().getSupportedTargetParts()) {
				if (target.getName().equalsIgnoreCase(parentName)) {
					parent = target;
					return parent;
				}
			}
		}
		return null;
	}

	/**
	 * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetPart#getParents()
	 */
	@Override
	public Collection<ITargetPart> getParents() {
		// The chain must end at a part without a parent for this loop to stop; the result holds
		// every ancestor but not this part.
		Collection<ITargetPart> parentSet = new HashSet<>();
		ITargetPart parent = getParent();
		while (parent != null) {
			parentSet.add(parent);
			parent = parent.getParent();
		}
		return parentSet;
	}

	/**
	 * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetPart#getTopMostParent()
	 */
	@Override
	public ITargetPart getTopMostParent() {
		// Returns this part itself when it has no parent.
		ITargetPart parent = null;
		ITargetPart _parent = this;
		while (_parent != null) {
			parent = _parent;
			_parent = parent.getParent();
		}
		return parent;
	}

	/**
	 * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetPart#getChildren()
	 */
	@Override
	public Collection<ITargetPart> getChildren() {
		if (children != null) {
			return children;
		}
		Collection<ITargetPart> childSet = new HashSet<>();
		for (ITargetPart target : MCUProductDbResources.getInstance().getSupportedTargetParts()) {
			// Uses equals, so a child is any supported part whose parent has this part's name,
			// ignoring case.
			if (this.equals(target.getParent())) {
				childSet.add(target);
			}
		}
		children = new HashSet<>();
		children.addAll(childSet);
		return children;
	}
	
	/**
	 * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetPart#getDescendants()
	 */
	@Override
	public Collection<ITargetPart> getDescendants() {
		// Depth-first union of children and their descendants, built through each child's own
		// getChildren cache.
		Collection<ITargetPart> childSet = new HashSet<>();

		for (ITargetPart target : this.getChildren()) {
			childSet.add(target);
			childSet.addAll(target.getDescendants());
		}
		return childSet;
	}

	/**
	 * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetPart#getPeripherals()
	 */
	@Override
	public Collection<Peripheral> getPeripherals() {
		// Same merge as getCDefines: own peripherals plus every ancestor's, in a new set.
		Set<Peripheral> peripheralSet = new HashSet<>();
		peripheralSet.addAll(this.peripheralSet);
		if (this.getParent() != null) {
			peripheralSet.addAll(this.getParent().getPeripherals());
		}
		return peripheralSet;
	}

	/**
	 * @see com.st.stm32cube.ide.mcu.productdb.core.TargetPartAbstract#addPeripherals(com.st.stm32cube.ide.mcu.productdb.peripheral.Peripheral)
	 */
	@Override
	public void addPeripherals(Peripheral peripheral) {
		peripheralSet.add(peripheral);
	}

	/**
	 * @see com.st.stm32cube.ide.mcu.productdb.core.TargetPartAbstract#addPeripherals(java.util.Collection)
	 */
	@Override
	public void addPeripherals(Collection<Peripheral> peripherals) {
		peripheralSet.addAll(peripherals);
	}

	@Override
	public Serie getFamily() {
		// The root of the chain counts as the family only when it is a Serie; otherwise null is
		// returned.
		ITargetPart topSerie = this.getTopMostParent();
		if (topSerie instanceof Serie) {
			return (Serie)this.getTopMostParent();
		} else {
			return null;
		}
	}
	
	@Override
	public Serie getSerie() {
		// Finds the ancestor whose parent is the root. For the chain device, S, F with F the root
		// Serie, the parents are S and F, and S's parent equals F, so S is returned when it is a
		// Serie.
		ITargetPart topSerie = this.getFamily();
		
		if (topSerie == null) {
			return null;
		}
		
		// A part directly under the root, or the root itself, has no such ancestor, so null is
		// returned.
		for (ITargetPart parent : this.getParents()) {
			if (topSerie.equals(parent.getParent()) && parent instanceof Serie) {
				return (Serie)parent; 
			}
		}
		return null;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The name is lowercased so that parts which are equal under equalsIgnoreCase get the same
		// hash.
		result = prime * result + ((getName().toLowerCase() == null) ? 0 : getName().toLowerCase().hashCode());
		return result;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so parts of different subclasses with the same name
		// are not equal.
		if (getClass() != obj.getClass())
			return false;
		final ITargetPart other = (ITargetPart) obj;
		if (getName() == null) {
			if (other.getName() != null)
				return false;
		} else if (!getName().equalsIgnoreCase(other.getName()))
			return false;
		return true;
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(ITargetPart o) {
		// Orders by name ignoring case, in line with equals for parts of the same class.
		return this.getName().compareToIgnoreCase(o.getName());
	}
	
	/**
	 * @return the cpn
	 */
	@Override
	public String getCpn() {
		return cpn;
	}

	/**
	 * @param cpn the cpn to set
	 */
	@Override
	public void setCpn(String cpn) {
		this.cpn = cpn;
	}

	/**
	 * @return the parentName
	 */
	@Override
	public String getParentName() {
		// Returns the name given at construction, or taken from the parent passed in, even after
		// getParent has resolved a part.
		return parentName;
	}

}
