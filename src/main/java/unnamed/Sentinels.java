package unnamed;

import java.io.Serializable;

/**
 * <p>
 * Provides access to commonly used immutable empty objects 
 * </p>
 */
public class Sentinels {

	public static final ElementKind EMPTY_SEQUENCE_KIND = ElementKind.SEQUENCE;
	public static final ElementKind EMPTY_LIST_KIND     = ElementKind.LIST ;
	public static final IteratorFactory EMPTY_ITERATOR_FACTORY = (IteratorFactory) IteratorFactory.DEFAULT;

	
	public static final Ordering ORDER_EQUAL = new OrderConstant(0);
	public static final Ordering ORDER_GREATER  = new OrderConstant(1);
	public static final Ordering ORDER_LESS     = new OrderConstant(-1);
	
	public static final Iterator2 EMPTY_ITERATOR = new EmptyIterator();
	public static final Iterable EMPTY_ITERABLE = new EmptyIterable();
	public static final Lookup EMPTY_LOOKUP = new EmptyLookup();
	
	public static final Node EMPTY_NODE = new EmptyNode();
	
	
	/**
	 * Holds no state, so the single EMPTY_ITERATOR instance is shared by every empty iterable.
	 */
	private static class EmptyIterator implements Serializable,Iterator2{

		@Override
		public Element next() {
			// the exception is thrown without being declared by the interface method
			try {
				throw new NoSuchElementException("The collection has no more elements.");
			} catch (Throwable thrown) {
				throw sneakyThrow(thrown);
			}
		}

		@Override
		public boolean hasNext() {
			return false;
		}

		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
		
	}
	
	private static class EmptyIterable implements Serializable,Iterable  {

		@Override
		public Iterator2 iterator() {
			return EMPTY_ITERATOR;
		}
	}

	private static class EmptyLookup implements Serializable,Lookup  {

		@Override
		public Element getAt(int index) {
			// Every index, including negative ones, yields null rather than an exception.
			return null;
		}

		@Override
		public int size() {
			return 0;
		}
	}

	
	private static class EmptyNode implements Serializable,Node  {

		@Override
		public int size() {
			return 0;
		}

		@Override
		public Iterable getChildren() {
			return EMPTY_ITERABLE;
		}

		@Override
		public Iterable getDescendants() {
			return EMPTY_ITERABLE;
		}

		@Override
		public Element find(String id) {
			return null;
		}

		@Override
		public boolean isEmpty() {
			return true;
		}

		
	}

	
}
