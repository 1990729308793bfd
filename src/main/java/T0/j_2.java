package T0;

import java.util.List;

public abstract class j_2 {

	/**
	 * Crea una nueva instancia con la lista dada.
	 */
	public static j_2 a(List list) {
		return new d_2(list);
	}
	
	/**
	 * A new request object is built on every call and nothing is cached.
	 */
	public static s2.a_2 b() {
		s2.a_2 request = new u2.d_2()
				.j(b_2.a)
				.k(true)
				.i();
		return request;
	}
	
	/**
	 * Devuelve la lista contenida.
	 */
	public abstract List c();
}
