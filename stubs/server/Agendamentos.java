/*
 * Part of the stand-in server (see StubServer): /api/Agendamentos, the times an order can be
 * scheduled for, for a restaurant's modality that the seed marks with "Agendamento": every half
 * hour of its opening hours, from PrazoTolerancia minutes from now, over its next three open days.
 * A time's Id is its minute of the day (e.g. 690 = 11:30).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Agendamentos extends Group {

    @Override
    public Object handle(Call c) {
        if (!c.is("GET", "obter")) return null;
        JsonObject e = c.store.estabelecimento(Integer.parseInt(c.query("EstabelecimentoId")));
        JsonObject m = e == null ? null : Estabelecimentos.modalidade(e, Integer.parseInt(c.query("ModalidadeRetiradaId")));
        if (m == null || !m.has("Agendamento")) return fail("Agendamento indisponível para esta modalidade.");
        List<Map<String, Object>> datas = new ArrayList<>();
        for (LocalDate dia = LocalDate.now(); datas.size() < 3 && dia.isBefore(LocalDate.now().plusDays(8)); dia = dia.plusDays(1)) {
            List<Map<String, Object>> horarios = new ArrayList<>();
            for (int minuto : horarios(e, m, dia)) {
                Map<String, Object> h = new LinkedHashMap<>();
                h.put("Id", minuto);
                h.put("Horario", LocalTime.ofSecondOfDay(minuto * 60L).toString());
                horarios.add(h);
            }
            if (horarios.isEmpty()) continue;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("Data", dia.atStartOfDay(ZoneId.systemDefault()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            data.put("Horarios", horarios);
            datas.add(data);
        }
        Map<String, Object> reply = ok();
        reply.put("PrazoTolerancia", m.getAsJsonObject("Agendamento").get("PrazoTolerancia").getAsInt());
        reply.put("DatasDisponiveis", datas);
        return reply;
    }

    /** The minutes of the day that can be booked on dia: half hours after opening, up to closing, from the tolerance on. */
    static List<Integer> horarios(JsonObject e, JsonObject m, LocalDate dia) {
        List<Integer> minutos = new ArrayList<>();
        LocalDateTime desde = LocalDateTime.now().plusMinutes(m.getAsJsonObject("Agendamento").get("PrazoTolerancia").getAsInt());
        for (JsonElement x : e.getAsJsonObject("HorarioFuncionamento").getAsJsonArray("DiasSemana")) {
            JsonObject d = x.getAsJsonObject();
            if (d.get("Dia").getAsInt() != dia.getDayOfWeek().getValue() - 1) continue;
            int abre = LocalTime.parse(d.get("HoraAbertura").getAsString()).toSecondOfDay() / 60;
            int fecha = LocalTime.parse(d.get("HoraFechamento").getAsString()).toSecondOfDay() / 60;
            for (int minuto = (abre / 30 + 1) * 30; minuto <= fecha; minuto += 30) {
                if (dia.atStartOfDay().plusMinutes(minuto).isAfter(desde)) minutos.add(minuto);
            }
        }
        return minutos;
    }
}
