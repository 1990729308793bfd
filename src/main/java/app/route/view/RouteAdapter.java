/*
 * Backs an expandable list that shows a multimodal route, where each group is either a walking leg
 * or a metro section and each metro section's children are the stations it passes. The constructor
 * takes the route's group list, and every adapter callback reads from that list by position,
 * telling the two kinds of group apart with instanceof. Walking groups get a clickable row with
 * the walking time. Metro groups are drawn by a TrayectoView. Each station child row gets line
 * drawings, a zone-change marker and service icons, all looked up as drawable resources by
 * building name keys from the line id and the station's zone, which it reads from the network
 * repository.
 */
package app.route.view;

import app.callbacks.IndexedCallback;
import app.media.LocationFinder;
import app.media.ViewUtils;
import app.network.NetworkInfo2;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion.Zona;
import es.eltara.metroandroid.modelo.red.estaciones.Servicio;
import es.eltara.metroandroid.modelo.red.estaciones.NodoRuta;
import es.eltara.metroandroid.modelo.trayectos.NodoMultimodal;
import es.eltara.metroandroid.modelo.trayectos.RutaMultimodal;
import es.eltara.metroandroid.modelo.trayectos.TramoPie;
import es.eltara.metroandroid.servicios.RutaFinder;
import es.eltara.metroandroid.servicios.ServiceLocator;
import es.eltara.metroandroid.servicios.ResourceUtils;
import es.eltara.metroandroid.servicios.StationUtils;
import es.eltara.metroandroid.servicios.RouteBuilder;

import java.util.ArrayList;
import java.util.List;

public class RouteAdapter extends BaseExpandableListAdapter {
	
	private MetroApplication application;
	private final EltaRaActivity activity;
	
	private final RutaMultimodal recorrido;
	/**
	 * Mixed list of TramoPie and NodoMultimodal entries, indexed by group position, with no
	 * guarantee that the two kinds alternate.
	 */
	private final List groups;	
	private final IndexedCallback navigationHandler;
	/**
	 * Network data shared by every lookup here, used to turn station ids into Estacion objects and
	 * to reach the line graph.
	 */
	private final NetworkInfo2 repository;
	
	
	// ---------------------------------------------------------------------------------------
	//
	// Constructor
	//
	// ---------------------------------------------------------------------------------------
	
	public RouteAdapter (EltaRaActivity activity,
						 RutaMultimodal recorrido,
						 IndexedCallback navi) {

		this.application = null;
		this.repository  = ServiceLocator.getInstance().getNetwork();
		this.activity    = activity;
		this.recorrido   = recorrido;
		this.groups		 = this.recorrido.getRecorrido();

		this.navigationHandler = navi;
		// The application context is cast to MetroApplication because TransferCountHolder reads
		// its strings from it.
		this.application = (MetroApplication) activity.getApplicationContext();
	}
	
	
	// ---------------------------------------------------------------------------------------
	//
	// Utilities
	//
	// ---------------------------------------------------------------------------------------
	
	private String getLineKey (NodoRuta nodo) {
		// Builds a key such as "l10" for line "10". It returns null for a null node, which lets
		// callers pass the missing neighbour at either end of a section.
		return nodo != null ? "l" + nodo.getIdLinea().toLowerCase() : null;
	}
	
	private Zona getZone (NodoRuta nodo) {
		// Yields null for a null node. The Zona.X.equals(...) checks below are written that way
		// round so that they tolerate this null.
		return nodo != null ? this.repository.getEstacion(nodo.getIdEstacion()).getZona() : null;
	}
	
	/**
	 * Unlike getZone, this needs a non-null node. The lowercased zone name is appended to drawable
	 * keys. For example, line "10" in zone B1 yields "l10b1".
	 */
	private String getZoneName (NodoRuta node) {
		return this.repository.getEstacion(node.getIdEstacion()).getZona().name().toLowerCase();
	}
	
	private int resolveLineIcon (NodoRuta prevNode,
								 NodoRuta node,
								 NodoRuta nextNode,
								 String line) {

		// Only a B1 section can get a suffix. "_f" is tested first, so a B1 station with zone A on
		// both sides gets "_f" and not "_i". For example, the key "ml10b1" with a next zone of A
		// becomes "ml10b1_f".
		final Zona prevSectionZone = this.getZone(prevNode);
		final Zona sectionZone = this.getZone(node);
		final Zona nextSectionZone = this.getZone(nextNode);
		
		if (Zona.B1.equals(sectionZone) && Zona.A.equals(nextSectionZone)) {
			// Sección B1 seguida de la zona A: icono final
			
			line = line + "_f";
		}
		else if (Zona.B1.equals(sectionZone) && Zona.A.equals(prevSectionZone)) {
			// Compruebo si una sección B1 es la primera dela zona B
			
			line = line + "_i";
		}
		
		return ResourceUtils.getDrawableId(this.activity, line);
	}

	/**
	 * The previous group's label comes from the last station of its metro section when it is a
	 * NodoMultimodal with stations. Otherwise the previous group object itself, a walk or null, is
	 * handed on unchanged.
	 */
	private Object lastStationLabel(NodoMultimodal nodoMultimodal, Object prevGroup) {
		if (prevGroup != null && prevGroup instanceof NodoMultimodal) {
			List<NodoRuta> tramoNodosMetro = ((NodoMultimodal) prevGroup).getTramoNodosMetro();
			if (tramoNodosMetro != null && tramoNodosMetro.size() > 0) {
				return RouteBuilder.crearTramoDesdeNodo(this.activity, tramoNodosMetro.get(tramoNodosMetro.size() - 1));
			}
		}

		return prevGroup;
	}

	/**
	 * The first station of this group's own section is used when there is one. Otherwise the
	 * following group object, or null, is handed on.
	 */
	private Object firstStationLabel(NodoMultimodal nodoMultimodal, Object nextGroup) {

		if (nodoMultimodal != null) {
			List<NodoRuta> tramoNodosMetro2 = nodoMultimodal.getTramoNodosMetro();

			if (tramoNodosMetro2 != null && tramoNodosMetro2.size() > 0) {
				return RouteBuilder.crearTramoDesdeNodo(this.activity, tramoNodosMetro2.get(0));
			}
		}

		return nextGroup;
	}

	private NodoRuta findNode(NodoMultimodal trayecto, String idLinea) {
		// Starts with a fresh NodoRuta so that a null group, a null line or an unknown stop still
		// returns a node rather than null.
		NodoRuta nodo = new NodoRuta();

		if (trayecto != null && idLinea != null) {
			// The numeric stop id is parsed whenever it is present or the stop has no name. Only a
			// named stop with an empty id falls back to a lookup by name.
			Estacion estacion = StationUtils.findEstacionById(TextUtils.isEmpty(trayecto.getNombreParada()) || !TextUtils.isEmpty(trayecto.getIdParada())? Integer.parseInt(trayecto.getIdParada()) : StationUtils.getStationMatrixIdByName(trayecto.getNombreParada()));

			if (estacion != null) {
				// The group's line id is already the graph's own (mapped when the route was read).
				nodo = this.repository.getGrafo().getNodo(estacion.getId(), idLinea);
			}
		}

		return nodo;
	}
	
	// ---------------------------------------------------------------------------------------
	//
	// Walk
	//
	// ---------------------------------------------------------------------------------------
	
	private View bindTravelRequest(int type,
								   View convertView, 
								   ViewGroup parent,
								   final TramoPie tramoPie) {
		
		// Stays 0 for a group without a walk, so setCount hides the time text.
		int requiredTime = 0;
		TransferCountHolder requestView;
		
		// A recycled row is reused only if it carries a TransferCountHolder and the keyed tag for
		// this exact layout id. A row inflated from another walk layout lacks that keyed tag and
		// is inflated again.
		if (convertView != null && convertView.getTag() instanceof TransferCountHolder && convertView.getTag(type) != null) {
			requestView = (TransferCountHolder)convertView.getTag();
		}
		else {								
			convertView = LayoutInflater.from(this.activity).inflate(type, parent, false);
			requestView = new TransferCountHolder(convertView);
			convertView.setTag(requestView);
			convertView.setTag(type, Boolean.TRUE);
		}
		
		if (tramoPie != null) {
			// Only set on click event if there is a walk event
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The arguments are sent in a fixed order: the constant 1, then the origin's
					// latitude and longitude, then the destination's latitude and longitude.
					List<Object> args = new ArrayList<>();

					args.add(1);
					args.add(tramoPie.getOrigen().latitude);
					args.add(tramoPie.getOrigen().longitude);
					args.add(tramoPie.getDestino().latitude);
					args.add(tramoPie.getDestino().longitude);

					RouteAdapter.this.navigationHandler.onIndexedItem(R.string.comando_trayecto_multimodal_ir_a_pie, args);
				}
			});

			// The straight-line distance is first turned into walking metres by RutaFinder and
			// then into minutes.
			final double dist = LocationFinder.distanceBetween(tramoPie.getOrigen(), tramoPie.getDestino());
			final int meters  = RutaFinder.distanciaAPie(dist);
			
			requiredTime = RouteBuilder.walkingMinutes(meters);
		}
		else {
			// A row without a walk must not react to taps.
			convertView.setClickable(false);
		}
		
		// Runs for both fresh and recycled rows so that a reused row never shows the previous
		// walk's time.
		requestView.setCount(requiredTime, this.application);
		return convertView;
	}
	

	
			
	
	// ---------------------------------------------------------------------------------------
	//
	// Bootstrap functions
	//
	// ---------------------------------------------------------------------------------------
	
	private boolean isPaidTransfer (Zona zona, Zona otraZona) {
		// Because && binds tighter than ||, this is B2, or else neither zone being A. For example,
		// (B1, A) gives false, (B1, B1) gives true, (A, anything) gives false and (B1, null) gives
		// true. A true result adds the zone suffix to the key.
		return Zona.B2.equals(zona) || !Zona.A.equals(zona) && !Zona.A.equals(otraZona);
	}
	
	private boolean isPaidTransferLine (Zona zona, Zona otraZona) {
		// Evaluates the same expression as isPaidTransfer. Here it is applied to the station and
		// the station before it.
		return Zona.B2.equals(zona) || !Zona.A.equals(zona) && !Zona.A.equals(otraZona);
	}
	
	
	// ---------------------------------------------------------------------------------------
	//
	// Bootstrap functions
	//
	// ---------------------------------------------------------------------------------------
	
	private void bindZoneMarker (NodoRuta nodo,
								 NodoRuta nodoAnterior,
								 View groupView) {
		
		// ---------------------------------------------------------------------------------------
		// Marcador de cambio de zona
		// ---------------------------------------------------------------------------------------
		
		int resourceId = 0;
		View cambioZona = groupView.findViewById(R.id.cambio_zona);				
		Zona zona = this.getZone(nodo);
		
		// nodoAnterior must be non-null because its zone is dereferenced. The marker is chosen
		// only when the zone differs from the previous station's zone.
		if (! this.getZone(nodoAnterior).equals(zona)) {
			
			switch(zona) {
				case B1: {
					resourceId = R.drawable.cambio_zona_b1;
					break;
				}
				case B2: {
					resourceId = R.drawable.cambio_zona_b2;
					break;
				}
				case B3: {
					resourceId = R.drawable.cambio_zona_b3;
					break;
				}
			}
		}
		
		// Zone A has no case in the switch, so entering zone A leaves resourceId at 0 and hides
		// the marker. INVISIBLE keeps its space in the layout.
		if (resourceId > 0) {
			cambioZona.setBackgroundResource(resourceId);
			cambioZona.setVisibility(View.VISIBLE);
		}
		else {
			cambioZona.setVisibility(View.INVISIBLE);
		}
	}


	private void bindStartLine (NodoRuta nodo,
								NodoRuta nextNodo,
								View groupView) {
		
		// ---------------------------------------------------------------------------------------
		// Inicial
		// ---------------------------------------------------------------------------------------
			
		String lineKey = this.getLineKey(nodo);
		final Zona primeraZona = this.getZone(nodo);
		final Zona ultimaZona = this.getZone(nextNodo);
		
		// Compares the station with the next station. At the end of a route nextNodo can be null,
		// and then any zone other than A gets the suffix.
		if (this.isPaidTransfer(primeraZona, ultimaZona)) {
		
			String letter = this.getZoneName(nodo);
			lineKey = lineKey + letter;
		}
	
		final int startResourceId = ResourceUtils.getDrawableId(this.activity, lineKey);
		groupView.findViewById(R.id.linea_centro_abajo).setBackgroundResource(startResourceId);
	}


	private void bindMiddleLine (NodoRuta nodo,
								 NodoRuta prevNode,
								 NodoRuta nodoSiguiente,
								 View groupView) {
		
		// -------------------------------------------------------------------------------------
		// Medio
		// -------------------------------------------------------------------------------------
			
		Zona zona = this.getZone(nodo);
		String key = "m" + getLineKey(nodo);
		
		// The zone letter is added to the key for every zone except A, whatever the neighbours
		// are. For example, line "10" gives "ml10" in zone A and "ml10b2" in zone B2.
		if (! Zona.A.equals(zona)) {
		
			String letter = this.getZoneName(nodo);
			key = key + letter;
		}
			
		final int middleResourceId = this.resolveLineIcon(prevNode, nodo, nodoSiguiente, key);
		groupView.findViewById(R.id.linea_centro).setBackgroundResource(middleResourceId);
	}


	private void bindEndLine (NodoRuta nodo,
							  NodoRuta prevNode,
							  View groupView) {
		
		// ---------------------------------------------------------------------------------------
		// Final
		// ---------------------------------------------------------------------------------------
				
		String lineKey = getLineKey(nodo);
		final Zona primeraZona = this.getZone(nodo);
		final Zona ultimaZona = this.getZone(prevNode);
		
		// Compares the station with the previous one. This sets the upper line segment, while
		// bindStartLine sets the lower one.
		if (this.isPaidTransferLine(primeraZona, ultimaZona)) {
		
			String letter = this.getZoneName(nodo);
			lineKey = lineKey + letter;
		}
	
		final int endResourceId = ResourceUtils.getDrawableId(this.activity, lineKey);
		groupView.findViewById(R.id.linea_centro_arriba).setBackgroundResource(endResourceId);	
	}


	private void addServiceIcons (NodoRuta nodo,
								  RelativeLayout serviceIconsView) {
		
		if (nodo != null) {

			// ---------------------------------------------------------------------------------------
			// Servicios
			// ---------------------------------------------------------------------------------------
							
			List<Servicio> services = this.repository.getEstacion(nodo.getIdEstacion()).getServicios();
			// The icon block is inflated without a parent and then added to serviceIconsView
			// below.
			View view = LayoutInflater.from(this.activity).inflate(R.layout.trayecto_services, null);
							
			// There are ten fixed icon slots, with ids found by the numbers 1 to 10. With 3
			// services, slots 1 to 3 get icons and slots 4 to 10 are GONE. Any service past the
			// tenth is not shown.
			for (int i = 0; i < 10; ++i) {
				
				int id = ResourceUtils.getImageId(this.activity, i + 1);
				View serviceView = view.findViewById(id);

				if (i < services.size()) {
					final String serviceClave = services.get(i).getClave();
					// Each service's key is used directly as its drawable name.
					final int resourceId = ResourceUtils.getDrawableId(this.activity, serviceClave);
					final Drawable drawable = this.activity.getResources().getDrawable(resourceId);
					
					ViewUtils.applyDrawable(this.activity, drawable, serviceView, 3);
				}
				else {
					serviceView.setVisibility(View.GONE);
				}
			}
			
			serviceIconsView.addView(view);
			serviceIconsView.requestLayout();
		}
	}
	
	// ---------------------------------------------------------------------------------------
	//
	// ExpandableListAdapter
	//
	// ---------------------------------------------------------------------------------------
	
	@Override
	public NodoRuta getChild(int groupPosition, int childPosititon) {
		
		NodoMultimodal nodoMultimodal = null;
		Object loadLoad = this.getGroup(groupPosition);
		
		// Returns null for a walk group, for a metro group without stations, or for a child index
		// at or past the end of the station list.
		if (loadLoad != null && loadLoad instanceof NodoMultimodal) {
			nodoMultimodal = (NodoMultimodal)loadLoad;
			List<NodoRuta> tramoNodosMetro = nodoMultimodal.getTramoNodosMetro();
			
			if (tramoNodosMetro != null && childPosititon < tramoNodosMetro.size()) {
				return tramoNodosMetro.get(childPosititon);
			}
		}
		
		return null;
	}


	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}


	@Override
	public View getChildView(int groupPosition, 
							 int childPosition,
							 boolean isLastChild, 
							 View convertView,
							 ViewGroup parent) {
		
		NodoMultimodal nodoMultimodal = (NodoMultimodal) this.getGroup(groupPosition);
		// getGroup returns null past the end. With no next group, or a walk next, there is no next
		// node.
		Object nextObject = this.getGroup(groupPosition + 1);
		NodoMultimodal nextGroup = nextObject instanceof NodoMultimodal ? (NodoMultimodal) nextObject : null;

		final String idLinea = nodoMultimodal != null? nodoMultimodal.getIdLinea() : null;

		NodoRuta nodo = this.findNode(nodoMultimodal, idLinea);
		NodoRuta nextNode = nextGroup != null ? this.findNode(nextGroup, idLinea) : null;
		NodoRuta childNode = this.getChild(groupPosition, childPosition);
		// For the first station, the previous node is the graph node of the group's own stop, so
		// the upper segment and the zone marker compare against it.
		NodoRuta prevNode = nodo;

		if (childPosition > 0) {
			prevNode = this.getChild(groupPosition, childPosition - 1);
		}

		// Except for the last station, the next node is the following station. The last station
		// keeps the node found in the next group's stop on the same line, or null.
		if (childPosition < this.getChildrenCount(groupPosition) - 1) {
			nextNode = this.getChild(groupPosition, childPosition + 1);
		}
		
		// ---------------------------------------------------------------------------------------
		// Estación
		// ---------------------------------------------------------------------------------------
		
		if (convertView == null) {
			convertView = LayoutInflater.from(this.activity)
							.inflate(R.layout.trayecto_descripcion_2,
							parent, false);
			convertView.setTag(new TrayectoTextHolder(convertView));
		}
		else {
			TrayectoTextHolder ttaVista = (TrayectoTextHolder)convertView.getTag();
		}
		
		TextView descripcion = (TextView)convertView.findViewById(R.id.descripcion_trayecto_2);
		// childNode is used without a null check here, so the child index must be within the
		// group's station list.
		Estacion estacion = this.repository.getEstacion(childNode.getIdEstacion());
		
		descripcion.setText(estacion.getDescripcion());
		descripcion.setTag(estacion);
		descripcion.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				try {
					Estacion estacion = (Estacion)v.getTag();
					// The Estacion is read back from the view tag set above, so a recycled row
					// reports its current station. Any failure is only printed.
					RouteAdapter.this.activity.onIndexedItem(R.string.comando_multimodal_estacion, estacion);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// ---------------------------------------------------------------------------------------
		// Renderize las tres líneas si es necesario
		// ---------------------------------------------------------------------------------------
		
		this.bindEndLine(childNode, prevNode, convertView);
		// The three segments are drawn from the same station: the upper one against the previous
		// node, the middle one against both neighbours and the lower one against the next node.
		this.bindMiddleLine(childNode, prevNode, nextNode, convertView);
		this.bindStartLine(childNode, nextNode, convertView);
		
		// Las cabeceras de línea no se muestran en esta vista
	
		convertView.findViewById(R.id.cabecera_linea_arriba).setVisibility(View.INVISIBLE);
		convertView.findViewById(R.id.cabecera_linea_abajo).setVisibility(View.INVISIBLE);
		
		// Runs on every bind so that a recycled row drops a marker left from another station.
		this.bindZoneMarker(childNode, prevNode, convertView);
		
		// Ahora los servicios
		
		RelativeLayout serviceIconsView = (RelativeLayout)convertView.findViewById(R.id.estacion_iconos_servicios);
		// Clearing is needed because addServiceIcons adds a new block each time and a recycled row
		// would otherwise pile icons up.
		serviceIconsView.removeAllViews();
		
		if (estacion.getServicios() != null) {
			this.addServiceIcons(childNode, serviceIconsView);
		}
		
		return convertView;
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		final Object loadLoad = this.getGroup(groupPosition);
		
		// Walk groups, and groups of any other type, have no children.
		if (loadLoad != null && loadLoad instanceof NodoMultimodal) {
			List<NodoRuta> tramoNodosMetro = ((NodoMultimodal)loadLoad).getTramoNodosMetro();
			
			if (tramoNodosMetro != null) {			
				count = tramoNodosMetro.size();
			}
		}
		
		return count;
	}


	@Override
	public Object getGroup(int groupPosition) {
		Object object = null;
		
		// Returns null for positions past the end, which getChildView relies on when it looks
		// ahead at groupPosition + 1.
		if (this.groups != null && groupPosition < this.groups.size()) {
			object = this.groups.get(groupPosition);			
		}
		
		return object;
	}


	@Override
	public int getGroupCount() {
		return this.groups != null? this.groups.size() : 0;
	}


	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}


	@Override
	public View getGroupView(int groupPosition, 
							 boolean isExpanded, 
							 View convertView,
							 ViewGroup parent) {
		
		final Object loadLoad = this.getGroup(groupPosition);
		
		// ---------------------------------------------------------------------------------------
		// Paseo
		// ---------------------------------------------------------------------------------------
		
		if (loadLoad instanceof TramoPie) {
			int type;
			
			// The first-position check comes first, so a route with only one group uses the
			// destination layout.
			if (groupPosition == 0) {
				type = R.layout.trayecto_request_destino;
			}
			else if (groupPosition == this.getGroupCount() - 1) {
				type = R.layout.trayecto_request_start;
			}
			else {
				type = R.layout.trayecto_request_convalidation;
			}			
			
			return this.bindTravelRequest(type, convertView, parent, (TramoPie) loadLoad);
		}
		
		// ---------------------------------------------------------------------------------------
		// Nodo Multimodal
		// ---------------------------------------------------------------------------------------
		
		if (loadLoad instanceof NodoMultimodal) {
			final TrayectoView ttvTag;
			
			// A recycled row is reused only if its tag is a TrayectoView. A row left from a walk
			// layout is inflated again.
			if (convertView != null && convertView.getTag() instanceof TrayectoView) {
				ttvTag = (TrayectoView) convertView.getTag();
			}
			else {				
				convertView = LayoutInflater.from(this.activity).inflate(R.layout.trayecto, parent, false);
				ttvTag = new TrayectoView(this.activity, convertView);
				convertView.setTag(ttvTag);
			}
			
			// ---------------------------------------------------------------------------------------
			// Actualiza la vista
			// ---------------------------------------------------------------------------------------
			
			if (loadLoad != null) {
				
				final Object prevGroup = (groupPosition > 0) ? this.getGroup(groupPosition - 1) : null;
				final Object nextGroup = (groupPosition < this.getGroupCount() - 1) ? this.getGroup(groupPosition + 1) : null;
				final NodoMultimodal nodoMultimodal = (NodoMultimodal) loadLoad;
				
				// The neighbouring groups exist only inside the list's bounds and are null at
				// either end.
				ttvTag.bind(nodoMultimodal, this.lastStationLabel(nodoMultimodal, prevGroup), this.firstStationLabel(nodoMultimodal, nextGroup), isExpanded);
			}
			
			return convertView;
		}

		// A group that is neither a walk nor a metro section gets no view.
		return null;
	}


	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change whenever the list changes.
		return false;
	}


	@Override
	public boolean isChildSelectable(int groupPosition,  int childPosition) {
		// Children are never selectable. The looked-up child is not used.
		this.getChild(groupPosition, childPosition);
		return false;
	}
}
