// Stand-in for the company's REST back end (the "orbits" API), written from the app's callers in
// src/main/java/com/fenrovik/employeeservice/*.kt: every path, query parameter and reply key here is
// what those screens send and parse. It is not the real server. State lives in memory, loaded from
// stubs/backend-data.json when a BackendStub is made; the data file is never written back.
package com.fenrovik.employeeservice.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.DateTimeException
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** System property "stub.data", else the first of ./stubs/ and ../stubs/backend-data.json that exists. */
fun defaultDataFile(): File {
    System.getProperty("stub.data")?.let { return File(it) }
    val candidates = listOf(File("stubs/backend-data.json"), File("../stubs/backend-data.json"))
    return candidates.firstOrNull { it.isFile } ?: candidates[0]
}

/** Standalone: args [port] [dataFile]; prints the root URL and serves until killed. */
fun main(args: Array<String>) {
    val stub = BackendStub(args.getOrNull(1)?.let { File(it) } ?: defaultDataFile())
    stub.start(args.getOrNull(0)?.toInt() ?: 9000)
    Runtime.getRuntime().addShutdownHook(Thread { stub.stop() })
    println(stub.root)
    Thread.currentThread().join()
}

class BackendStub(private val dataFile: File = defaultDataFile()) {

    private class Session(val sid: String, val driverId: String, val otp: String, val issuedAt: Long) {
        var verified = false
        var attempts = 0
    }

    private class Upload(val fileName: String, val bytes: ByteArray)
    private data class LeaveAsk(val start: LocalDate, val days: Int, val end: LocalDate)
    private class Reply(val body: String, val status: Int = 200, val type: String = JSON_TYPE)

    private val db = JSONObject(dataFile.readText(Charsets.UTF_8))
    private val drivers: Map<String, JSONObject> = db.optJSONArray("drivers").objects().associateBy { it.getString("driverId") }
    private val settings = db.optJSONObject("settings") ?: JSONObject()
    private val workshop = db.optJSONObject("oilWorkshop") ?: JSONObject()
    private val sessions = HashMap<String, Session>()
    private val lock = Any()
    private val random = SecureRandom()
    private var seq = 5000
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    var port: Int = 0
        private set
    val root: String get() = "http://127.0.0.1:$port/orbits/"

    /** Binds 127.0.0.1:[port] (0 = any free port) and returns the port. */
    fun start(port: Int = 0): Int {
        server?.let { return this.port }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        val p = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        s.createContext("/") { ex -> serve(ex) }
        s.executor = p
        s.start()
        server = s; pool = p; this.port = s.address.port
        log("listening on $root (data: ${dataFile.path})")
        return this.port
    }

    fun stop() {
        server?.stop(0); pool?.shutdownNow()
        server = null; pool = null
    }

    /** For tests that skip the sign-up screens: a verified session of [driverId], as sign-up + OTP would give. */
    fun openSession(driverId: String): String = synchronized(lock) {
        require(drivers.containsKey(driverId)) { "unknown driver $driverId" }
        val s = Session(token(), driverId, "", System.currentTimeMillis()).apply { verified = true }
        sessions[s.sid] = s
        s.sid
    }

    /** For tests: a path's answer in place of the service's, as a failing gateway would give (path without /orbits/). */
    val replaced = HashMap<String, String>()

    /** A copy of a driver's current record (its stored requests, answers, bookings show there). */
    fun driverRecord(driverId: String): JSONObject? = synchronized(lock) { drivers[driverId]?.let { JSONObject(it.toString()) } }

    // ---------------------------------------------------------------- HTTP

    private fun serve(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.path.removePrefix("/orbits/")
            val params = LinkedHashMap<String, String>()
            decodeForm(ex.requestURI.rawQuery, params)
            val files = HashMap<String, Upload>()
            val body = ex.requestBody.readBytes()
            val ctype = ex.requestHeaders.getFirst("Content-Type").orEmpty()
            when {
                ctype.startsWith("multipart/form-data", true) -> decodeMultipart(body, ctype, params, files)
                ctype.startsWith("application/x-www-form-urlencoded", true) -> decodeForm(String(body, Charsets.UTF_8), params)
            }
            log("${ex.requestMethod} /orbits/$path " + params.filterKeys { it != "SID" } +
                    files.entries.joinToString("") { " file ${it.key}=${it.value.fileName} (${it.value.bytes.size} bytes)" })
            synchronized(lock) { route(ex.requestMethod, path, params, files) }
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(status("5", "Service error: ${e.message}").toString(), 500)
        }
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** Query string or urlencoded body into [into]; the query, read first, wins over body fields. */
    private fun decodeForm(raw: String?, into: MutableMap<String, String>) {
        if (raw.isNullOrEmpty()) return
        for (pair in raw.split('&')) {
            if (pair.isEmpty()) continue
            val i = pair.indexOf('=')
            val k = dec(if (i < 0) pair else pair.substring(0, i))
            into.putIfAbsent(k, if (i < 0) "" else dec(pair.substring(i + 1)))
        }
    }

    private fun dec(s: String): String = try { URLDecoder.decode(s, "UTF-8") } catch (e: IllegalArgumentException) { s }

    /** multipart/form-data as VolleyMultipartRequest writes it: getParams() as fields, getByteData() as file parts. */
    private fun decodeMultipart(body: ByteArray, ctype: String, params: MutableMap<String, String>, files: MutableMap<String, Upload>) {
        val boundary = Regex("boundary=\"?([^\";]+)\"?", RegexOption.IGNORE_CASE).find(ctype)?.groupValues?.get(1) ?: return
        val text = String(body, Charsets.ISO_8859_1) // one char per byte, so file bytes survive
        for (chunk in text.split("--$boundary")) {
            if (chunk.startsWith("--") || chunk.isBlank()) continue
            val part = chunk.removePrefix("\r\n")
            val sep = part.indexOf("\r\n\r\n")
            if (sep < 0) continue
            val head = part.substring(0, sep)
            val content = part.substring(sep + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("(?<![A-Za-z])name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fileName != null) files[name] = Upload(fileName, content)
            else params.putIfAbsent(name, String(content, Charsets.UTF_8))
        }
    }

    private fun route(method: String, path: String, p: Map<String, String>, files: Map<String, Upload>): Reply {
        fun onlyFor(m: String, block: () -> Any): Reply =
            if (method == m) block().let { if (it is Reply) it else Reply(it.toString()) }
            else Reply(status("4", "Method $method not allowed on $path").toString(), 405)
        replaced[path]?.let { return Reply(it) }
        when (path) {
            "app/getdriver" -> return onlyFor("POST") { signUp(p) }
            "app/verifyotp" -> return onlyFor("POST") { verifyOtp(p) }
            // Letter.kt sends only SID here (no driverId): the session alone names the driver.
            "app/document" -> return onlyFor("POST") {
                val s = sessions[p["SID"]]
                if (s == null || !s.verified || (p["driverId"] != null && p["driverId"] != s.driverId)) expired()
                else arr(db.optJSONArray("letterTypes").objects().map { obj("documentCode" to it.optString("documentCode"), "documentName" to it.optString("documentName")) })
            }
            "app/myDocument" -> return onlyFor("GET") { sessionDriver(p)?.let { documents(it) } ?: expired() }
            "myDocument", "myDocument/img" -> return onlyFor("GET") { documentPage(p) }
            "accident/saeed" -> return onlyFor("GET") { accidentPage(p) }
        }
        val handler = api[path] ?: return Reply(status("4", "No such service: $path").toString(), 404)
        return onlyFor("POST") {
            val d = sessionDriver(p)
            if (d == null) expired() else handler(d, p, files)
        }
    }

    /** The driver named by driverId, if SID is a verified session of that driver. */
    private fun sessionDriver(p: Map<String, String>): JSONObject? {
        val id = p["driverId"] ?: return null
        val d = drivers[id] ?: return null
        val s = sessions[p["SID"]] ?: return null
        return if (s.verified && s.driverId == id) d else null
    }

    private val api: Map<String, (JSONObject, Map<String, String>, Map<String, Upload>) -> Any> = mapOf(
        "app/profile" to { d, _, _ -> profile(d) },
        "app/driversurvey2" to { d, _, _ -> surveyQuestions(d, text = false) },
        "app/driversurvey/textType" to { d, _, _ -> surveyQuestions(d, text = true) },
        "app/saveSurvey" to { d, p, _ -> saveSurvey(d, p) },
        "app/performance" to { d, _, _ -> performance(d) },
        "app/accident/summary" to { d, _, _ -> accidentSummary(d) },
        "app/accident" to { d, _, _ -> accidents(d) },
        "app/traffic/summary" to { d, _, _ -> fineSummary(d, "traffic") },
        "app/itc/summary" to { d, _, _ -> fineSummary(d, "itc") },
        "app/internal/summary" to { d, _, _ -> fineSummary(d, "internal") },
        "app/traffic" to { d, _, _ -> fines(d, "traffic") },
        "app/itc" to { d, _, _ -> fines(d, "itc") },
        "app/internal" to { d, _, _ -> fines(d, "internal") },
        "app/payslip" to { d, p, _ -> payslip(d, p) },
        "app/collection" to { d, p, _ -> collection(d, p) },
        "app/outstanding" to { d, _, _ -> outstanding(d) },
        "app/annual/leaveTermsCondition" to { _, _, _ -> leaveTerms() },
        "app/annual/leaveTermsCondition/agree" to { d, _, _ -> agreeTerms(d) },
        "app/annual/status" to { d, _, _ -> leaveList(d, "annualRequests") },
        "app/annual/balance" to { d, p, _ -> annualBalanceReply(d, p) },
        "app/annual/enddate" to { d, p, _ -> annualEndDate(d, p) },
        "app/annual/save" to { d, p, _ -> saveAnnual(d, p) },
        "app/sickleave/status" to { d, _, _ -> leaveList(d, "sickRequests") },
        "app/sickleave" to { d, p, f -> saveSick(d, p, f) },
        "app/emegency/status" to { d, _, _ -> leaveList(d, "emergencyRequests") }, // sic: Utility.API_EMERGENCY
        "app/emergency/save" to { d, p, _ -> saveEmergency(d, p) },
        "app/document/save" to { d, p, _ -> saveLetter(d, p) },
        "app/complaint" to { d, p, _ -> saveComplaint(d, p) },
        "app/maintenance/header" to { d, _, _ -> oilHeader(d) },
        "app/maintenance/time" to { _, p, _ -> oilSlots(p) },
        "app/maintenance/save" to { d, p, _ -> bookOil(d, p) },
        "app/calendar" to { d, _, _ -> calendar(d) },
        "app/hrrequest/types" to { _, _, _ -> hrTypes() },
        "app/hrrequest/reasons" to { _, p, _ -> hrReasons(p) },
        "app/hrrequest/save" to { d, p, _ -> saveHrRequest(d, p) },
        "app/breakdown" to { d, p, _ -> breakdown(d, p) }
    )

    // ---------------------------------------------------------------- sign-up and OTP

    private fun signUp(p: Map<String, String>): JSONObject {
        val id = p["driverId"].orEmpty()
        val mobile = p["mobileNo"].orEmpty()
        val d = drivers[id]
        if (d == null || d.optString("mobile") != mobile)
            return obj("code" to "1", "message" to "Driver ID and mobile number do not match our records")
        if (!d.optString("status", "Active").equals("Active", true))
            return obj("code" to "4", "message" to "Your account is ${d.optString("status")}. Please contact HR.")
        val otp = (1000 + random.nextInt(9000)).toString()
        val s = Session(token(), id, otp, System.currentTimeMillis())
        sessions[s.sid] = s
        log("SMS to 0$mobile: your OTP for driver $id is $otp")
        return obj("code" to "0", "message" to "OTP sent to your mobile number ending ${mobile.takeLast(3)}",
            "driverId" to id, "driverName" to d.optString("name"), "type" to d.optString("type"), "otpNo" to otp,
            "serviceStatus" to "Success", "sessionID" to s.sid,
            "startDate" to showDate(d.optString("startDate")), "endDate" to showDate(d.optString("endDate")))
    }

    /** "0" verified, "1" wrong OTP (try again), "2" already verified, "3" expired / too many tries / no such session. */
    private fun verifyOtp(p: Map<String, String>): JSONObject {
        val s = sessions[p["SID"]]
        if (s == null || s.driverId != p["driverId"]) return obj("code" to "3", "message" to "Your sign-up session has expired. Please sign up again.")
        if (s.verified) return obj("code" to "2", "message" to "This session is already verified.")
        if (System.currentTimeMillis() - s.issuedAt > settings.optLong("otpValidMinutes", 10) * 60_000) {
            sessions.remove(s.sid)
            return obj("code" to "3", "message" to "The OTP has expired. Please sign up again.")
        }
        if (p["otpNo"].orEmpty().trim() != s.otp) {
            s.attempts++
            val left = settings.optInt("otpMaxAttempts", 3) - s.attempts
            if (left <= 0) {
                sessions.remove(s.sid)
                return obj("code" to "3", "message" to "Too many wrong OTP attempts. Please sign up again.")
            }
            return obj("code" to "1", "message" to "Invalid OTP. $left attempt(s) left.")
        }
        s.verified = true
        sessions.values.removeIf { it.driverId == s.driverId && it !== s } // one live session per driver
        return obj("code" to "0", "message" to "Mobile number verified")
    }

    // ---------------------------------------------------------------- lists and summaries

    private fun profile(d: JSONObject): JSONArray {
        val rows = mutableListOf("Driver ID" to d.optString("driverId"), "Name" to d.optString("name"),
            "Mobile" to "0" + d.optString("mobile"), "Driver Type" to d.optString("type"), "Status" to d.optString("status"),
            "Joining Date" to showDate(d.optString("startDate")), "Contract End" to showDate(d.optString("endDate")))
        d.optJSONArray("profile").objects().forEach { rows += it.optString("fieldName") to it.optString("value") }
        return arr(rows.map { obj("fieldName" to it.first, "value" to it.second) })
    }

    /** Questions of a pending survey: radio ("R", with optionList) or text ("T"); "[]" once submitted. */
    private fun surveyQuestions(d: JSONObject, text: Boolean): JSONArray {
        if (!d.optBoolean("surveyPending")) return JSONArray()
        val answers = d.optJSONObject("surveyAnswers") ?: JSONObject()
        return arr(d.optJSONArray("survey").objects().filter { (it.optString("questionType") == "T") == text }.map { q ->
            val o = obj("questionNo" to q.optString("questionNo"), "questionName" to q.optString("questionName"),
                "questionType" to q.optString("questionType"), "slotNumber" to q.optString("slotNumber"))
            if (!text) {
                o.put("answer", answers.optString(q.optString("questionNo")))
                o.put("optionList", arr(q.optJSONArray("options").strings().mapIndexed { i, opt ->
                    obj("optionNo" to (i + 1).toString(), "screenDisplayField" to opt) }))
            }
            o
        })
    }

    /** question=1,2&answer=Good,Yes (DriverSurvey joins them with commas, then URL-encodes them). DriverSurvey reads "message". */
    private fun saveSurvey(d: JSONObject, p: Map<String, String>): JSONObject {
        fun reply(code: String, text: String) = obj("messageCode" to code, "message" to text, "messageDesc" to text)
        if (!d.optBoolean("surveyPending")) return reply("1", "You have already submitted the driver survey.")
        val qs = p["question"].orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        val ans = p["answer"].orEmpty().split(',').map { it.trim() }
        if (qs.isEmpty() || qs.size != ans.size) return reply("1", "Please answer all questions.")
        val questions = d.optJSONArray("survey").objects().associateBy { it.optString("questionNo") }
        val given = LinkedHashMap<String, String>()
        for ((i, qNo) in qs.withIndex()) {
            val q = questions[qNo] ?: return reply("1", "Unknown question $qNo.")
            val a = ans[i]
            if (q.optString("questionType") != "T" && a !in q.optJSONArray("options").strings())
                return reply("1", "'$a' is not an answer to question $qNo.")
            if (a.isNotEmpty()) given[qNo] = a
        }
        questions.values.firstOrNull { it.optString("questionType") != "T" && it.optString("questionNo") !in given }?.let {
            return reply("1", "Please answer question ${it.optString("questionNo")}: ${it.optString("questionName")}")
        }
        val stored = d.optJSONObject("surveyAnswers") ?: JSONObject().also { d.put("surveyAnswers", it) }
        given.forEach { (k, v) -> stored.put(k, v) }
        d.put("surveyPending", false)
        d.put("surveySubmittedOn", fmt(LocalDate.now()))
        return reply("0", "Thank you, your survey has been submitted.")
    }

    /** Gauge value: KPI achievement (actual/target, capped at 100 %) weighted; code "3" while the survey is pending. */
    private fun performance(d: JSONObject): Any {
        if (d.optBoolean("surveyPending")) return status("3", "Please complete the driver survey to see your performance.", "Pending")
        val kpis = d.optJSONArray("kpis").objects()
        val weight = kpis.sumOf { it.optDouble("weight", 1.0) }
        val score = if (weight <= 0) 0.0 else kpis.sumOf {
            val target = it.optDouble("target", 0.0)
            it.optDouble("weight", 1.0) * (if (target > 0) minOf(it.optDouble("actual", 0.0) / target, 1.0) else 0.0)
        } * 100 / weight
        return obj("value" to String.format(Locale.US, "%.1f", score))
    }

    private fun accidentSummary(d: JSONObject): JSONArray {
        val all = d.optJSONArray("accidents").objects()
        fun count(l: String) = all.count { it.optString("liability").equals(l, true) }
        val fault = count("Fault"); val notFault = count("Not Fault")
        return JSONArray().put(obj("total" to all.size.toString(), "fault" to fault.toString(),
            "notfault" to notFault.toString(), "others" to (all.size - fault - notFault).toString()))
    }

    private fun accidents(d: JSONObject) = arr(d.optJSONArray("accidents").objects().map {
        obj("accidentNo" to it.optString("accidentNo"), "date" to showDate(it.optString("date")),
            "damageStatus" to it.optString("damageStatus"), "paidStatus" to it.optString("paidStatus"),
            "saeedNo" to it.optString("saeedNo"), "liability" to it.optString("liability"))
    })

    private fun fineList(d: JSONObject, kind: String) = d.optJSONObject("fines")?.optJSONArray(kind).objects()

    private fun fines(d: JSONObject, kind: String) = arr(fineList(d, kind).map {
        val amount = it.optDouble("fineAmount", 0.0); val paid = it.optDouble("paidAmount", 0.0)
        obj("fineNo" to it.optString("fineNo"), "fineDate" to showDate(it.optString("fineDate")), "fineType" to it.optString("fineType"),
            "fineAmount" to money(amount), "paidAmount" to money(paid), "balance" to money(amount - paid),
            "status" to when { paid >= amount -> "Paid"; paid > 0 -> "Partially Paid"; else -> "Unpaid" })
    })

    private fun fineSummary(d: JSONObject, kind: String): JSONArray {
        val l = fineList(d, kind)
        val total = l.sumOf { it.optDouble("fineAmount", 0.0) }; val paid = l.sumOf { it.optDouble("paidAmount", 0.0) }
        return JSONArray().put(obj("total" to money(total), "paid" to money(paid), "balance" to money(total - paid), "count" to l.size.toString()))
    }

    /** month=MM&year=yyyy (PaySlip's MonthYearPicker). Found: the slip with messageCode "0"; else messageCode "1". */
    private fun payslip(d: JSONObject, p: Map<String, String>): JSONObject {
        val month = p["month"]?.trim()?.toIntOrNull(); val year = p["year"]?.trim()?.toIntOrNull()
        if (month == null || year == null || month !in 1..12) return msg("1", "Please select a valid month.")
        val ym = YearMonth.of(year, month)
        val label = ym.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + year
        if (ym.isAfter(YearMonth.now())) return msg("1", "The payslip for $label is not released yet.")
        val slip = d.optJSONObject("payslips")?.optJSONObject(String.format(Locale.US, "%02d/%04d", month, year))
            ?: return msg("1", "No payslip found for $label.")
        val pay = d.optJSONObject("payroll") ?: JSONObject()
        fun lines(key: String) = slip.optJSONArray(key).objects().map { it.optString("description") to it.optDouble("amount", 0.0) }
        val earnings = lines("earnings"); val deductions = lines("deductions")
        val te = earnings.sumOf { it.second }; val td = deductions.sumOf { it.second }
        return obj("messageCode" to "0", "messageDesc" to "Payslip for $label",
            "staffName" to d.optString("name"), "staffId" to d.optString("driverId"),
            "designation" to pay.optString("designation"), "payType" to pay.optString("payType"),
            "basicPay" to money(pay.optDouble("basicPay", 0.0)), "payMode" to pay.optString("payMode"),
            "currency" to settings.optString("currency", "AED"), "bank" to pay.optString("bank"), "accountNo" to pay.optString("accountNo"),
            "payMonth" to label, "days" to slip.optString("days"), "workingDays" to slip.optString("workingDays"),
            "totalEarnings" to money(te), "totalDeductions" to money(td), "netSalary" to money(te - td),
            "earnings" to arr(earnings.map { obj("description" to it.first, "amount" to money(it.second)) }),
            "deductions" to arr(deductions.map { obj("description" to it.first, "amount" to money(it.second)) }))
    }

    /** date=dd/MM/yyyy or d/M/yyyy: per field the day's and month-to-date amounts, then a Total row; "[]" for a day without records. */
    private fun collection(d: JSONObject, p: Map<String, String>): JSONArray {
        val day = parseDate(p["date"]) ?: return JSONArray()
        val recs = d.optJSONArray("collections").objects().mapNotNull { r -> dataDate(r.optString("date"))?.let { it to r } }
            .filter { it.first.year == day.year && it.first.month == day.month && !it.first.isAfter(day) }
        if (recs.none { it.first == day }) return JSONArray()
        fun sum(l: List<Pair<LocalDate, JSONObject>>) = money(l.sumOf { it.second.optDouble("amount", 0.0) })
        val rows = recs.map { it.second.optString("fieldName") }.distinct().map { f ->
            val ofField = recs.filter { it.second.optString("fieldName") == f }
            obj("fieldName" to f, "day" to sum(ofField.filter { it.first == day }), "month" to sum(ofField))
        }
        return arr(rows + obj("fieldName" to "Total", "day" to sum(recs.filter { it.first == day }), "month" to sum(recs)))
    }

    /** Items, then a Total row (OutstandingAdapter bolds the last row); "[]" when nothing is owed. */
    private fun outstanding(d: JSONObject): JSONArray {
        val items = d.optJSONArray("outstanding").objects()
        if (items.isEmpty()) return JSONArray()
        return arr(items.map { obj("outstanding" to it.optString("outstanding"), "outstandingAmount" to money(it.optDouble("outstandingAmount", 0.0))) } +
                obj("outstanding" to "Total", "outstandingAmount" to money(items.sumOf { it.optDouble("outstandingAmount", 0.0) })))
    }

    private fun leaveTerms() = arr(db.optJSONArray("leaveTerms").objects().map {
        obj("serialNumber" to it.optString("serialNumber"), "conditionName" to it.optString("conditionName"), "details" to it.optString("details"))
    })

    private fun agreeTerms(d: JSONObject): JSONObject {
        d.put("termsAgreed", true); d.put("termsAgreedOn", fmt(LocalDate.now()))
        return msg("0", "Thank you for accepting the leave terms and conditions.")
    }

    private fun calendar(d: JSONObject): JSONArray {
        val events = d.optJSONArray("calendar").objects().mapNotNull { e ->
            dataDate(e.optString("date"))?.let { Triple(it, e.optString("header"), e.optString("content")) } }.toMutableList()
        for ((key, title) in listOf("annualRequests" to "Annual leave", "sickRequests" to "Sick leave", "emergencyRequests" to "Emergency leave"))
            d.optJSONArray(key).objects().filter(::live).forEach { r -> span(r)?.let { events += Triple(it.first, title,
                "${r.optString("requestNo")}: ${fmt(it.first)} to ${showDate(r.optString("endDate"))} (${r.optString("status")})") } }
        workshop.optJSONArray("booked").objects().filter { it.optString("driverId") == d.optString("driverId") }.forEach { b ->
            dataDate(b.optString("date"))?.let { events += Triple(it, "Oil service", "Slot ${b.optString("sNo")} ${slotTimes(it, b.optString("sNo"))}") } }
        return arr(events.sortedBy { it.first }.map { obj("date" to fmt(it.first), "header" to it.second, "content" to it.third) })
    }

    private fun documents(d: JSONObject) = arr(d.optJSONArray("documents").objects().map { doc ->
        val expiry = dataDate(doc.optString("dateOfExpiry"))
        val left = expiry?.let { ChronoUnit.DAYS.between(LocalDate.now(), it) }
        obj("employeeName" to d.optString("name"), "documentName" to doc.optString("documentName"),
            "documentNumber" to doc.optString("documentNumber"), "documentType" to doc.optString("documentType"),
            "dateOfIssue" to showDate(doc.optString("dateOfIssue")), "dateOfExpiry" to showDate(doc.optString("dateOfExpiry")),
            "message" to when { left == null -> "No expiry date"; left < 0 -> "Expired on ${fmt(expiry)}"
                left <= 30 -> "Expires in $left day(s), please renew"; else -> "Valid" })
    })

    private fun hrTypes() = arr(db.optJSONArray("hrRequestTypes").objects().map {
        obj("documentCode" to it.optString("documentCode"), "documentName" to it.optString("documentName")) })

    private fun hrType(code: String?) = db.optJSONArray("hrRequestTypes").objects().firstOrNull { it.optString("documentCode") == code }

    private fun hrReasons(p: Map<String, String>) = arr(hrType(p["requestType"])?.optJSONArray("reasons").objects().map {
        obj("documentCode" to it.optString("documentCode"), "documentName" to it.optString("documentName")) })

    // ---------------------------------------------------------------- leave

    private fun leaveList(d: JSONObject, key: String) = arr(d.optJSONArray(key).objects().reversed().map {
        obj("requestNo" to it.optString("requestNo"), "startDate" to showDate(it.optString("startDate")),
            "endDate" to showDate(it.optString("endDate")), "status" to it.optString("status"),
            "days" to (it.optString("days").ifEmpty { span(it)?.let { (a, b) -> (ChronoUnit.DAYS.between(a, b) + 1).toString() }.orEmpty() }))
    })

    private fun live(r: JSONObject) = r.optString("status").let { it.equals("Pending", true) || it.equals("Approved", true) }

    /** First and last day off: start..start+days-1 for annual/emergency (endDate there is start + days), else start..endDate. */
    private fun span(r: JSONObject): Pair<LocalDate, LocalDate>? {
        val start = dataDate(r.optString("startDate")) ?: return null
        val days = r.optInt("days", 0)
        return start to (if (days > 0) start.plusDays(days - 1L) else dataDate(r.optString("endDate")) ?: start)
    }

    private fun clash(d: JSONObject, from: LocalDate, to: LocalDate): JSONObject? =
        listOf("annualRequests", "sickRequests", "emergencyRequests").flatMap { d.optJSONArray(it).objects() }.filter(::live)
            .firstOrNull { r -> span(r)?.let { !(it.second.isBefore(from) || it.first.isAfter(to)) } ?: false }

    /** Earned by [at] (opening + monthly accrual, capped) less the days of pending and approved annual requests. */
    private fun annualBalance(d: JSONObject, at: LocalDate): Double {
        val a = d.optJSONObject("annualLeave") ?: JSONObject()
        val asOf = dataDate(a.optString("asOf")) ?: at
        val months = if (at.isAfter(asOf)) ChronoUnit.MONTHS.between(asOf, at) else 0L
        var earned = a.optDouble("openingBalance", 0.0) + months * a.optDouble("accrualPerMonth", 0.0)
        if (a.has("maxBalance")) earned = minOf(earned, a.optDouble("maxBalance"))
        return earned - d.optJSONArray("annualRequests").objects().filter(::live).sumOf { it.optInt("days", 0) }
    }

    private fun emergencyBalance(d: JSONObject, year: Int) = d.optInt("emergencyLeavePerYear", 0) -
            d.optJSONArray("emergencyRequests").objects().filter { live(it) && dataDate(it.optString("startDate"))?.year == year }.sumOf { it.optInt("days", 0) }

    /** startDate=d-M-yyyy (AnnualForm.findBal) -> {"earnedDays"}. */
    private fun annualBalanceReply(d: JSONObject, p: Map<String, String>): JSONObject {
        val start = parseDate(p["startDate"]) ?: return obj("earnedDays" to "", "messageCode" to "1", "messageDesc" to "Please select a valid start date.")
        return obj("earnedDays" to number(annualBalance(d, start)), "messageCode" to "0", "messageDesc" to "Balance as of ${fmt(start)}")
    }

    /** startDate=d/M/yyyy&balance&days -> {"endDate"} = start + days (the balance sent is not trusted). */
    private fun annualEndDate(d: JSONObject, p: Map<String, String>): JSONObject {
        val start = parseDate(p["startDate"]) ?: return obj("endDate" to "", "messageCode" to "1", "messageDesc" to "Please select a valid start date.")
        val days = p["days"]?.trim()?.toIntOrNull()
        if (days == null || days <= 0) return obj("endDate" to "", "messageCode" to "1", "messageDesc" to "Please enter the number of days.")
        val balance = annualBalance(d, start)
        return obj("endDate" to fmt(start.plusDays(days.toLong())), "balance" to number(balance),
            "messageCode" to if (days <= balance) "0" else "1",
            "messageDesc" to if (days <= balance) "OK" else "Requested $days days exceed your balance of ${number(balance)} days.")
    }

    /** Checks of annual and emergency requests: start date, days within [balance], end date = start + days, no overlap. */
    private fun checkLeave(d: JSONObject, p: Map<String, String>, kind: String, balance: (LocalDate) -> Double): Any /* LeaveAsk or a "1" reply */ {
        val start = parseDate(p["startDate"]) ?: return msg("1", "Please select a valid start date.")
        if (start.isBefore(LocalDate.now())) return msg("1", "The start date ${fmt(start)} is in the past.")
        val days = p["days"]?.trim()?.toIntOrNull()
        if (days == null || days <= 0) return msg("1", "Please enter the number of days.")
        val left = balance(start)
        if (days > left) return msg("1", "Requested $days days exceed your $kind balance of ${number(left)} days.")
        val end = start.plusDays(days.toLong())
        val sentEnd = parseDate(p["endDate"])
        if (sentEnd != end) return msg("1", "The end date should be ${fmt(end)} for $days day(s) from ${fmt(start)}.")
        clash(d, start, end.minusDays(1))?.let { return msg("1", "These dates overlap your request ${it.optString("requestNo")} (${it.optString("status")}).") }
        return LeaveAsk(start, days, end)
    }

    private fun storeLeave(d: JSONObject, key: String, prefix: String, start: LocalDate, days: Int?, end: LocalDate, extra: JSONObject = JSONObject()): String {
        val no = "$prefix-${++seq}"
        extra.put("requestNo", no).put("startDate", fmt(start)).put("endDate", fmt(end)).put("status", "Pending")
            .put("submittedOn", fmt(LocalDate.now()))
        if (days != null) extra.put("days", days)
        d.list(key).put(extra)
        return no
    }

    private fun saveAnnual(d: JSONObject, p: Map<String, String>): JSONObject {
        val ask = checkLeave(d, p, "annual leave") { annualBalance(d, it) }
        if (ask !is LeaveAsk) return ask as JSONObject
        val (start, days, end) = ask
        val no = storeLeave(d, "annualRequests", "AL", start, days, end)
        return msg("0", "Annual leave request $no submitted for ${fmt(start)} to ${fmt(end)}.")
    }

    private fun saveEmergency(d: JSONObject, p: Map<String, String>): JSONObject {
        val ask = checkLeave(d, p, "emergency leave") { emergencyBalance(d, it.year).toDouble() }
        if (ask !is LeaveAsk) return ask as JSONObject
        val (start, days, end) = ask
        val no = storeLeave(d, "emergencyRequests", "EL", start, days, end)
        return msg("0", "Emergency leave request $no submitted for ${fmt(start)} to ${fmt(end)}.")
    }

    /** Multipart POST: startDate, endDate (d/M/yyyy), remarks in the query (or as form fields), the certificate as part "file". */
    private fun saveSick(d: JSONObject, p: Map<String, String>, files: Map<String, Upload>): JSONObject {
        val start = parseDate(p["startDate"]) ?: return msg("1", "Please select a valid from date.")
        val end = parseDate(p["endDate"]) ?: return msg("1", "Please select a valid to date.")
        if (end.isBefore(start)) return msg("1", "The to date is before the from date.")
        if (p["remarks"].isNullOrBlank()) return msg("1", "Please enter remarks.")
        val file = files["file"] ?: files.values.firstOrNull()
        if (file == null || file.bytes.isEmpty()) return msg("1", "Please upload the prescription or medical certificate.")
        clash(d, start, end)?.let { return msg("1", "These dates overlap your request ${it.optString("requestNo")} (${it.optString("status")}).") }
        val no = storeLeave(d, "sickRequests", "SL", start, null, end,
            obj("remarks" to p["remarks"], "attachment" to file.fileName, "attachmentBytes" to file.bytes.size))
        return msg("0", "Sick leave request $no submitted for ${fmt(start)} to ${fmt(end)}.")
    }

    // ---------------------------------------------------------------- other saves

    private fun saveLetter(d: JSONObject, p: Map<String, String>): JSONObject {
        val type = db.optJSONArray("letterTypes").objects().firstOrNull { it.optString("documentCode") == p["type"] }
            ?: return msg("1", "Please select a letter type.")
        val purpose = p["purpose"]?.trim()
        if (purpose.isNullOrEmpty()) return msg("1", "Please enter the purpose of the letter.")
        val no = "LR-${++seq}"
        d.list("letterRequests").put(obj("requestNo" to no, "type" to type.optString("documentCode"), "purpose" to purpose,
            "status" to "Pending", "submittedOn" to fmt(LocalDate.now())))
        return msg("0", "Your request for a ${type.optString("documentName")} is submitted, reference $no.")
    }

    /** type is "c"/"s" (bottom sheet and spinner alike). Complaint.kt treats any "[" as an error array. */
    private fun saveComplaint(d: JSONObject, p: Map<String, String>): JSONObject {
        val types = db.optJSONObject("complaintTypes") ?: JSONObject()
        val t = p["type"].orEmpty().trim()
        val name = types.keys().asSequence().map { it to types.optString(it) }
            .firstOrNull { (code, _) -> code.equals(t, true) }?.second
            ?: return msg("1", "Please choose Complaint or Suggestion.")
        val remarks = p["remarks"]?.trim()
        if (remarks.isNullOrEmpty()) return msg("1", "Please enter your ${name.lowercase(Locale.ENGLISH)}.")
        val no = "CP-${++seq}"
        d.list("complaints").put(obj("referenceNo" to no, "type" to name, "remarks" to remarks, "submittedOn" to fmt(LocalDate.now())))
        return msg("0", "Your ${name.lowercase(Locale.ENGLISH)} is registered, reference $no. Thank you.")
    }

    /** requestType, reason (a reason of that type), fromDate/toDate (d/M/yyyy), purpose. */
    private fun saveHrRequest(d: JSONObject, p: Map<String, String>): JSONObject {
        val type = hrType(p["requestType"]) ?: return msg("1", "Please select a request type.")
        val reason = type.optJSONArray("reasons").objects().firstOrNull { it.optString("documentCode") == p["reason"] }
            ?: return msg("1", "Please select a reason for ${type.optString("documentName")}.")
        val from = parseDate(p["fromDate"]) ?: return msg("1", "Please select a valid start date.")
        val to = parseDate(p["toDate"]) ?: return msg("1", "Please select a valid end date.")
        if (to.isBefore(from)) return msg("1", "The end date is before the start date.")
        val purpose = p["purpose"]?.trim()
        if (purpose.isNullOrEmpty()) return msg("1", "Please enter the purpose.")
        val no = "HR-${++seq}"
        d.list("hrRequests").put(obj("requestNo" to no, "requestType" to type.optString("documentCode"), "reason" to reason.optString("documentCode"),
            "fromDate" to fmt(from), "toDate" to fmt(to), "purpose" to purpose, "status" to "Pending", "submittedOn" to fmt(LocalDate.now())))
        return msg("0", "Your ${type.optString("documentName")} request is submitted, reference $no.")
    }

    private fun breakdown(d: JSONObject, p: Map<String, String>): JSONObject {
        val lat = p["latitude"]?.trim()?.toDoubleOrNull(); val lon = p["longitude"]?.trim()?.toDoubleOrNull()
        if (lat == null || lon == null || lat !in -90.0..90.0 || lon !in -180.0..180.0) return msg("1", "Please give a valid location.")
        val no = "BD-${++seq}"
        d.list("breakdowns").put(obj("referenceNo" to no, "latitude" to lat, "longitude" to lon, "reportedAt" to java.time.LocalDateTime.now().toString()))
        return msg("0", "Breakdown reported, reference $no. Roadside assistance is on the way.")
    }

    // ---------------------------------------------------------------- oil service

    private fun oilHeader(d: JSONObject): JSONArray {
        val o = d.optJSONObject("oilService") ?: JSONObject()
        val last = dataDate(o.optString("lastServiceDate"))
        val booked = workshop.optJSONArray("booked").objects().filter { it.optString("driverId") == d.optString("driverId") }
            .mapNotNull { dataDate(it.optString("date")) }.filter { !it.isBefore(LocalDate.now()) }.minOrNull()
        val next = booked ?: last?.plusDays(o.optLong("serviceIntervalDays", 90))
        return JSONArray().put(obj("currentKm" to o.optString("currentKm"), "lastServiceDate" to (last?.let(::fmt) ?: ""),
            "nextServiceDate" to (next?.let(::fmt) ?: "")))
    }

    /** The workshop's slots of a day: slotsByDate for that date, else the daily slots; none on closed days. */
    private fun daySlots(day: LocalDate): List<JSONObject> {
        if (workshop.optJSONArray("closedDays").strings().any { it.equals(day.dayOfWeek.name, true) }) return emptyList()
        val byDate = workshop.optJSONObject("slotsByDate") ?: JSONObject()
        val key = byDate.keys().asSequence().firstOrNull { dataDate(it) == day }
        return (if (key != null) byDate.optJSONArray(key) else workshop.optJSONArray("slots")).objects()
    }

    private fun isBooked(day: LocalDate, sNo: String) =
        workshop.optJSONArray("booked").objects().any { it.optString("sNo") == sNo && dataDate(it.optString("date")) == day }

    private fun slotTimes(day: LocalDate, sNo: String) =
        daySlots(day).firstOrNull { it.optString("sNo") == sNo }?.let { "${it.optString("startTime")} - ${it.optString("stopTime")}" } ?: ""

    /** type=LUB&date=d/M/yyyy: free slots; "[]" for no date (MaintanceOil's first load), a past or closed day, or a full day. */
    private fun oilSlots(p: Map<String, String>): JSONArray {
        val day = parseDate(p["date"])
        if (p["type"] != "LUB" || day == null || day.isBefore(LocalDate.now())) return JSONArray()
        return arr(daySlots(day).filter { !isBooked(day, it.optString("sNo")) }.map {
            obj("sNo" to it.optString("sNo"), "messageDesc" to "Available", "startTime" to it.optString("startTime"),
                "stopTime" to it.optString("stopTime"), "date" to fmt(day))
        })
    }

    private fun bookOil(d: JSONObject, p: Map<String, String>): JSONObject {
        if (p["type"] != "LUB") return msg("1", "Unknown service type.")
        val day = parseDate(p["date"]) ?: return msg("1", "Please select a date.")
        if (day.isBefore(LocalDate.now())) return msg("1", "${fmt(day)} is in the past.")
        val sNo = p["sNo"].orEmpty()
        val slot = daySlots(day).firstOrNull { it.optString("sNo") == sNo } ?: return msg("1", "There is no slot $sNo on ${fmt(day)}.")
        if (isBooked(day, sNo)) return msg("1", "Slot ${slot.optString("startTime")} - ${slot.optString("stopTime")} on ${fmt(day)} is already booked.")
        val id = d.optString("driverId")
        if (workshop.optJSONArray("booked").objects().any { it.optString("driverId") == id && dataDate(it.optString("date")) == day })
            return msg("1", "You already have an oil service booked on ${fmt(day)}.")
        workshop.list("booked").put(obj("date" to fmt(day), "sNo" to sNo, "driverId" to id))
        return msg("0", "Oil service booked on ${fmt(day)}, ${slot.optString("startTime")} - ${slot.optString("stopTime")}.")
    }

    // ---------------------------------------------------------------- pages opened in a browser tab

    /** myDocument/img?driverId&documentType&SID (DocumentAdapter), or MY_DOC_VIEW myDocument?driverId&documentType&SID. */
    private fun documentPage(p: Map<String, String>): Reply {
        val d = sessionDriver(p) ?: return page(401, "Session expired", "Please sign in to the app again.")
        val doc = d.optJSONArray("documents").objects().firstOrNull { it.optString("documentType") == p["documentType"] }
            ?: return page(404, "Document not found", "No document of type ${p["documentType"].orEmpty()} for ${d.optString("driverId")}.")
        val rows = listOf("Name" to d.optString("name"), "Document" to doc.optString("documentName"), "Number" to doc.optString("documentNumber"),
            "Issued" to showDate(doc.optString("dateOfIssue")), "Expires" to showDate(doc.optString("dateOfExpiry")))
        val card = "<svg xmlns='http://www.w3.org/2000/svg' width='320' height='190'><rect x='1' y='1' width='318' height='188' rx='12' fill='#eef3f8' stroke='#355'/>" +
                rows.mapIndexed { i, r -> "<text x='16' y='${34 + i * 32}' font-family='sans-serif' font-size='14'>${esc(r.first)}: ${esc(r.second)}</text>" }.joinToString("") + "</svg>"
        return page(200, doc.optString("documentName"), card)
    }

    /** accident/saeed?driverId&SID&documentNo=<accidentNo>&documentDate=<date> (AccidentAdapter). */
    private fun accidentPage(p: Map<String, String>): Reply {
        val d = sessionDriver(p) ?: return page(401, "Session expired", "Please sign in to the app again.")
        val a = d.optJSONArray("accidents").objects().firstOrNull {
            it.optString("accidentNo") == p["documentNo"] && (p["documentDate"].isNullOrEmpty() || dataDate(it.optString("date")) == parseDate(p["documentDate"]))
        } ?: return page(404, "Accident report not found", "No accident ${p["documentNo"].orEmpty()} for ${d.optString("driverId")}.")
        return page(200, "Accident ${a.optString("accidentNo")}", "<table>" + listOf("Saeed report" to a.optString("saeedNo"),
            "Date" to showDate(a.optString("date")), "Location" to a.optString("location"), "Damage" to a.optString("damageStatus"),
            "Liability" to a.optString("liability"), "Payment" to a.optString("paidStatus"), "Description" to a.optString("description"))
            .joinToString("") { "<tr><th align='left'>${esc(it.first)}</th><td>${esc(it.second)}</td></tr>" } + "</table>")
    }

    private fun page(code: Int, title: String, bodyHtml: String) = Reply("<!DOCTYPE html><html><head><meta charset='utf-8'>" +
            "<meta name='viewport' content='width=device-width'><title>${esc(title)}</title></head><body><h2>${esc(title)}</h2>" +
            (if (bodyHtml.startsWith("<")) bodyHtml else "<p>${esc(bodyHtml)}</p>") + "</body></html>", code, HTML_TYPE)

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;")

    // ---------------------------------------------------------------- helpers

    private fun expired() = status("2", "Your session has expired. Please sign in again.")
    private fun status(code: String, message: String, serviceStatus: String = "Failed") =
        JSONArray().put(obj("serviceStatus" to serviceStatus, "code" to code, "message" to message))
    private fun msg(code: String, desc: String) = obj("messageCode" to code, "messageDesc" to desc)
    private fun obj(vararg kv: Pair<String, Any?>) = JSONObject().apply { for ((k, v) in kv) put(k, v ?: "") }
    private fun arr(items: List<JSONObject>) = JSONArray().apply { items.forEach { put(it) } }
    private fun JSONArray?.objects(): List<JSONObject> = if (this == null) emptyList() else (0 until length()).mapNotNull { optJSONObject(it) }
    private fun JSONArray?.strings(): List<String> = if (this == null) emptyList() else (0 until length()).map { optString(it) }
    private fun JSONObject.list(key: String): JSONArray = optJSONArray(key) ?: JSONArray().also { put(key, it) }
    private fun money(x: Double) = String.format(Locale.US, "%.2f", x)
    private fun number(x: Double) = if (x == Math.floor(x)) x.toLong().toString() else String.format(Locale.US, "%.2f", x).trimEnd('0').trimEnd('.')
    private fun token() = (1..16).joinToString("") { String.format("%02x", random.nextInt(256)) }
    private fun log(s: String) = println("[BackendStub] $s")

    /** Dates as the app sends them: d/M/yyyy, dd/MM/yyyy, d-M-yyyy, dd-MM-yyyy, or yyyy-MM-dd. */
    private fun parseDate(s: String?): LocalDate? {
        val t = s?.trim() ?: return null
        val dmy = Regex("""(\d{1,2})[/-](\d{1,2})[/-](\d{4})""").matchEntire(t)
        val ymd = Regex("""(\d{4})-(\d{1,2})-(\d{1,2})""").matchEntire(t)
        return try {
            when {
                dmy != null -> dmy.groupValues.let { LocalDate.of(it[3].toInt(), it[2].toInt(), it[1].toInt()) }
                ymd != null -> ymd.groupValues.let { LocalDate.of(it[1].toInt(), it[2].toInt(), it[3].toInt()) }
                else -> null
            }
        } catch (e: DateTimeException) { null }
    }

    /** Dates in the data file: as parseDate, or today / today+N / today-N. */
    private fun dataDate(s: String?): LocalDate? {
        val m = Regex("""today(?:\s*([+-])\s*(\d+))?""").matchEntire(s?.trim() ?: return null) ?: return parseDate(s)
        val n = m.groupValues[2].toLongOrNull() ?: 0L
        return if (m.groupValues[1] == "-") LocalDate.now().minusDays(n) else LocalDate.now().plusDays(n)
    }

    private fun showDate(s: String?) = dataDate(s)?.let(::fmt) ?: s.orEmpty()
    private fun fmt(d: LocalDate): String = d.format(DMY)

    private companion object {
        const val JSON_TYPE = "application/json; charset=utf-8"
        const val HTML_TYPE = "text/html; charset=utf-8"
        val DMY: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")
    }
}
